/*
 * Edits an existing user in place. The form opens filled with the user's name, password,
 * word-category range and voices, and OK writes the edited values back to that same user object
 * and saves the user model. The constructor records the user's current start and top categories.
 * createDialogArea builds the form and calls initDataBindings to feed the combos from observed
 * model lists and select the stored voices. It then selects the stored categories, looked up
 * through the word model. okPressed validates first and only then changes the user, so a rejected
 * form leaves the user untouched. The dialog size is kept in a settings section named for this
 * dialog.
 */
package com.zentetor.ui.internal.rcp.dialogs;

import com.zentetor.core.internal.User;
import com.zentetor.entity.WordTableCategoryEntity;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.internal.models.UserModel;
import com.zentetor.ui.internal.models.VoiceModel;
import com.zentetor.ui.internal.models.WordCategoryModel;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * update user information
 * 
 */
public final class UpdateUserDialog extends TitleAreaDialog {
    /**
     * This section name differs from the new-user dialog's, so the two dialogs keep separate
     * sizes.
     */
    private static final String DIALOG_SETTING_SECTION_NAME = "UpdateUserDialog"; //$NON-NLS-1$
    /**
     * Keys under which getInitialSize reads the stored font, width and height.
     */
    private static final String DIALOG_FONT_DATA = "DIALOG_FONT_NAME"; //$NON-NLS-1$
    private static final String DIALOG_WIDTH = "DIALOG_WIDTH"; //$NON-NLS-1$
    private static final String DIALOG_HEIGHT = "DIALOG_HEIGHT"; //$NON-NLS-1$

    private DataBindingContext m_bindingContext;
    private UserModel userModel;
    /**
     * The user being edited; okPressed changes this object directly rather than adding a new user.
     */
    private User user;
    private ComboViewer startComboViewer;
    private Combo startCombo;
    private ComboViewer topComboViewer;
    private Combo topCombo;
    private WordCategoryModel wordModel;
    /**
     * Shared input for the start and top combos, giving them an identical order so isValid can
     * compare their selection indexes.
     */
    private IObservableList categoriesObsList;
    private ComboViewer targetVoiceComboViewer;
    private Combo targetVoiceCombo;
    private ComboViewer baseVoiceComboViewer;
    private Combo baseVoiceCombo;
    private VoiceModel voiceModel;
    private IObservableList voicesObsList;
    private Text nameText;
    private Text pwText;
    private Text pwConfirmText;

    /**
     * Category values captured at construction; after the combos are filled, they are used to
     * restore the user's selection.
     */
    private int oldStartCategory;
    private int oldTopCategory;

    public UpdateUserDialog(Shell parentShell, User user) {
        super(parentShell);
        setShellStyle(SWT.CLOSE | SWT.RESIZE);
        setHelpAvailable(false);

        // The models come from the plugin singleton and must exist before the form is built.
        userModel = ZentetorPlugin.getDefault().getUserModel();
        wordModel = ZentetorPlugin.getDefault().getWordCategoryModel();

        this.user = user;
        // Read before any widget exists; createDialogArea maps them back to entities once the
        // combos have content.
        oldStartCategory = user.getWordCateStart();
        oldTopCategory = user.getWordCateTop();

        voiceModel = ZentetorPlugin.getDefault().getVoiceModel();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setMessage(Messages.UpdateUserDialog_Message);
        setTitle(Messages.UpdateUserDialog_Title);

        // Two-column grid under the title area, with a label and its control in each row.
        Composite areaComposite = (Composite) super.createDialogArea(parent);
        Composite containerComposite = new Composite(areaComposite, SWT.NONE);
        containerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout containerGridLayout = new GridLayout();
        containerGridLayout.numColumns = 2;
        containerComposite.setLayout(containerGridLayout);

        Label nameLabel = new Label(containerComposite, SWT.NONE);
        nameLabel.setText(Messages.UpdateUserDialog_NameLabel_Text);

        nameText = new Text(containerComposite, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Fields open with the user's current values. The confirm field also gets the stored
        // password, so the password check passes when neither field is edited.
        nameText.setText(user.getUserName());

        Label pwLabel = new Label(containerComposite, SWT.NONE);
        pwLabel.setText(Messages.UpdateUserDialog_PasswordLabel_Text);

        pwText = new Text(containerComposite, SWT.BORDER);
        pwText.setEchoChar('*');
        pwText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        pwText.setText(user.getPassword());

        Label pwConfirmLabel = new Label(containerComposite, SWT.NONE);
        pwConfirmLabel.setText(Messages.UpdateUserDialog_ConfirmLabel_Text);

        pwConfirmText = new Text(containerComposite, SWT.BORDER);
        pwConfirmText.setEchoChar('*');
        pwConfirmText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        pwConfirmText.setText(user.getPassword());

        Label startCategoryLabel = new Label(containerComposite, SWT.NONE);
        startCategoryLabel.setText(Messages.UpdateUserDialog_StartCateLabel_Text);

        // Read-only, so a choice can only be an entry of the observed list.
        startComboViewer = new ComboViewer(containerComposite, SWT.READ_ONLY);
        startCombo = startComboViewer.getCombo();
        startCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label topCategoryLabel = new Label(containerComposite, SWT.NONE);
        topCategoryLabel.setText(Messages.UpdateUserDialog_TopCateLabel_Text);

        topComboViewer = new ComboViewer(containerComposite, SWT.READ_ONLY);
        topCombo = topComboViewer.getCombo();
        topCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label targetVoiceLabel = new Label(containerComposite, SWT.NONE);
        targetVoiceLabel.setText(Messages.UpdateUserDialog_TargetVoiceLabel_Text);

        targetVoiceComboViewer = new ComboViewer(containerComposite, SWT.READ_ONLY);
        targetVoiceCombo = targetVoiceComboViewer.getCombo();
        targetVoiceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label baseVoiceLabel = new Label(containerComposite, SWT.NONE);
        baseVoiceLabel.setText(Messages.UpdateUserDialog_BaseVoiceLabel_Text);

        baseVoiceComboViewer = new ComboViewer(containerComposite, SWT.READ_ONLY);
        baseVoiceCombo = baseVoiceComboViewer.getCombo();
        baseVoiceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // Must come after all combos exist and before the category selection below, since
        // selecting an entity needs the combo's input to be set.
        m_bindingContext = initDataBindings();

        // find maps the stored category number to an entity. When it returns null, the combo stays
        // unselected and okPressed falls back to 0 for start or 99 for top.
        WordTableCategoryEntity startEntity = wordModel.find(oldStartCategory);
        if (startEntity != null) {
            startComboViewer.setSelection(new StructuredSelection(startEntity), true);
        }

        WordTableCategoryEntity topEntity = wordModel.find(oldTopCategory);
        if (topEntity != null) {
            topComboViewer.setSelection(new StructuredSelection(topEntity), true);
        }

        return areaComposite;
    }

    /**
     * @return binding context
     */

    protected DataBindingContext initDataBindings() {
        // The realm ties change notifications to the default display's thread; no bindings are
        // added, and the context is only returned.
        m_bindingContext = new DataBindingContext(SWTObservables.getRealm(Display.getDefault()));
        categoriesObsList = BeansObservables.observeList(wordModel, "categoryEntities");//$NON-NLS-1$

        // No default category is chosen here; createDialogArea selects the stored ones afterward.
        startComboViewer.setContentProvider(new ObservableListContentProvider());
        startComboViewer.setInput(categoriesObsList);

        topComboViewer.setContentProvider(new ObservableListContentProvider());
        topComboViewer.setInput(categoriesObsList);

        voicesObsList = BeansObservables.observeList(voiceModel, "voices"); //$NON-NLS-1$

        targetVoiceComboViewer.setContentProvider(new ObservableListContentProvider());
        targetVoiceComboViewer.setInput(voicesObsList);

        // A stored voice is selected by its value; a null or empty one selects the first list
        // entry instead.
        String targetVoice = user.getTargetVoice();
        // Any exception while selecting is caught, so the dialog still opens and the combo keeps
        // whatever selection it had.
        try {
            if (targetVoice != null && targetVoice.length() > 0) {
                targetVoiceComboViewer.setSelection(new StructuredSelection(targetVoice), true);
            } else {
                targetVoiceComboViewer
                        .setSelection(new StructuredSelection(targetVoiceComboViewer.getElementAt(0)), true);
            }
        } catch (Exception e) {
        }

        // The base voice combo follows the same selection rule as the target voice above.
        baseVoiceComboViewer.setContentProvider(new ObservableListContentProvider());
        baseVoiceComboViewer.setInput(voicesObsList);

        String baseVoice = user.getBaseVoice();
        try {
            if (baseVoice != null && baseVoice.length() > 0)
                baseVoiceComboViewer.setSelection(new StructuredSelection(baseVoice), true);
            else
                baseVoiceComboViewer.setSelection(new StructuredSelection(baseVoiceComboViewer.getElementAt(0)), true);
        } catch (Exception e) {
        }

        return m_bindingContext;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, so Enter goes through okPressed and its checks.
        createButton(parent, OK, IDialogConstants.OK_LABEL, true);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void configureShell(Shell newShell) {
        // The window title is set before the base configuration runs.
        newShell.setText(Messages.UpdateUserDialog_ShellText);
        super.configureShell(newShell);
    }

    /**
     * @return If the dialog is valid.
     */
    private boolean isValid() {
        // Same checks as the new-user dialog, stopping at the first failure and leaving its
        // message in the title area.
        if (nameText.getText().length() < 1) {
            setErrorMessage(Messages.UpdateUserDialog_ErrorMessage_InvalidUserName);
            return false;
        }
        if (!pwText.getText().equals(pwConfirmText.getText())) {
            setErrorMessage(Messages.UpdateUserDialog_ErrorMessage_PasswordNotConsistent);
            return false;
        }
        // An unselected combo counts as -1. With start unselected and top at index 3, the
        // difference is 4 and passes; start 3 and top 1 give -2 and fail.
        int dif = topCombo.getSelectionIndex() - startCombo.getSelectionIndex();
        if (dif < 0) {
            setErrorMessage(Messages.UpdateUserDialog_ErrorMessage_WordCateNotValid);
            return false;
        }
        return true;
    }

    @Override
    protected void okPressed() {
        // On failure the dialog stays open and the user object is not changed.
        if (!isValid())
            return;

        // From here the shared user object is changed field by field; save at the end persists all
        // of the changes together.
        user.setUserName(nameText.getText());
        user.setPassword(pwText.getText());

        // 0 is stored when no start category is selected; the new-user dialog uses -1 in that
        // case.
        int startCategory = 0;
        WordTableCategoryEntity startCategoryEntity = (WordTableCategoryEntity) ((StructuredSelection) startComboViewer
                .getSelection()).getFirstElement();
        if (startCategoryEntity != null)
            startCategory = startCategoryEntity.getCategory();
        user.setWordCateStart(startCategory);

        // 99 is stored when no top category is selected.
        int topCategory = 99;
        WordTableCategoryEntity topCategoryEntity = (WordTableCategoryEntity) ((StructuredSelection) topComboViewer
                .getSelection()).getFirstElement();
        if (topCategoryEntity != null)
            topCategory = topCategoryEntity.getCategory();
        user.setWordCateTop(topCategory);

        // The selected voice string is stored, or an empty string when none is selected.
        String targetVoice = (String) ((StructuredSelection) targetVoiceComboViewer.getSelection()).getFirstElement();
        if (targetVoice == null)
            targetVoice = ""; //$NON-NLS-1$
        user.setTargetVoice(targetVoice);

        String baseVoice = (String) ((StructuredSelection) baseVoiceComboViewer.getSelection()).getFirstElement();
        if (baseVoice == null)
            baseVoice = ""; //$NON-NLS-1$
        user.setBaseVoice(baseVoice);

        // Persists the changes through the user model before the dialog closes with OK.
        userModel.save();

        super.okPressed();
    }

    @Override
    protected org.eclipse.swt.graphics.Point getInitialSize() {
        // Defaults to 450 by 490 unless a matching stored size is found.
        final Point result = new Point(450, 490);
        if ((getDialogBoundsStrategy() & DIALOG_PERSISTSIZE) != 0) {
            final IDialogSettings settings = getDialogBoundsSettings();
            if (settings != null) {
                boolean useStoredBounds = true;
                final String previousDialogFontData = settings.get(DIALOG_FONT_DATA);
                // Stored bounds are used only if the stored font string equals, ignoring case, the
                // first FontData of the current dialog font; when no font data was stored, the
                // bounds stay usable.
                if (previousDialogFontData != null && previousDialogFontData.length() > 0) {
                    final FontData[] fontDatas = JFaceResources.getDialogFont().getFontData();
                    // The dialog bounds must only be reused if the dialog font is the same.
                    if (fontDatas.length > 0) {
                        final String currentDialogFontData = fontDatas[0].toString();
                        useStoredBounds = currentDialogFontData.equalsIgnoreCase(previousDialogFontData);
                    }
                }
                if (useStoredBounds) {
                    // A missing or non-numeric value makes getInt throw NumberFormatException,
                    // which leaves the defaults; DIALOG_DEFAULT_BOUNDS means that dimension was
                    // not stored.
                    try {
                        final int width = settings.getInt(DIALOG_WIDTH);
                        if (width != DIALOG_DEFAULT_BOUNDS) {
                            result.x = width;
                        }
                        final int height = settings.getInt(DIALOG_HEIGHT);
                        if (height != DIALOG_DEFAULT_BOUNDS) {
                            result.y = height;
                        }
                    } catch (final NumberFormatException ignored) {
                        // Ignored
                    }
                }
            }
        }
        return result;
    }

    protected IDialogSettings getDialogSettings() {
        // Returns this dialog's section of the workbench plugin's dialog settings, adding the
        // section when it is absent.
        final IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings section = workbenchSettings.getSection(DIALOG_SETTING_SECTION_NAME);
        if (section == null) {
            section = workbenchSettings.addNewSection(DIALOG_SETTING_SECTION_NAME);
        }
        return section;
    }

    /**
     * The base Dialog reads and writes persisted bounds through this method, so they end up in the
     * same section.
     */
    protected IDialogSettings getDialogBoundsSettings() {
        return getDialogSettings();
    }
}
