/*
 * Collects a new user's name, password, word-category range and two voices in a title-area dialog,
 * then creates and saves that user when OK passes validation. The constructor takes the user,
 * word-category and voice models from the plugin singleton. createDialogArea builds the form and
 * then calls initDataBindings, which fills the four combos from observed model lists and
 * preselects the first and last category. okPressed runs isValid, adds a fresh entity through the
 * user model, copies the form values onto the returned user and saves. getInitialSize and the
 * settings methods keep the dialog size in a workbench settings section of its own.
 */
package com.zentetor.ui.internal.rcp.dialogs;

import com.zentetor.core.internal.User;
import com.zentetor.entity.UserEntity;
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
 * add new user dialog
 * 
 */
public final class NewUserDialog extends TitleAreaDialog {
    /**
     * Name of the workbench dialog-settings section that holds this dialog's bounds; it differs
     * from the update dialog's, so each dialog remembers its own size.
     */
    private static final String DIALOG_SETTING_SECTION_NAME = "NewUserDialog"; //$NON-NLS-1$
    /**
     * Settings keys under which getInitialSize reads the stored dialog font and size.
     */
    private static final String DIALOG_FONT_DATA = "DIALOG_FONT_NAME"; //$NON-NLS-1$
    private static final String DIALOG_WIDTH = "DIALOG_WIDTH"; //$NON-NLS-1$
    private static final String DIALOG_HEIGHT = "DIALOG_HEIGHT"; //$NON-NLS-1$
    /**
     * Created in initDataBindings; no bindings are added to it, because the combos are fed through
     * content providers instead.
     */
    private DataBindingContext m_bindingContext;
    private UserModel userModel;
    private ComboViewer startComboViewer;
    private Combo startCombo;
    private ComboViewer topComboViewer;
    private Combo topCombo;
    private WordCategoryModel wordModel;
    /**
     * Observed categoryEntities list of the word model, used as input by both the start and top
     * combos, so both list the same entries in the same order, which isValid relies on when it
     * compares their indexes.
     */
    private IObservableList categoriesObsList;
    private ComboViewer targetVoiceComboViewer;
    private Combo targetVoiceCombo;
    private ComboViewer baseVoiceComboViewer;
    private Combo baseVoiceCombo;
    private VoiceModel voiceModel;
    /**
     * Observed voices list, used as input by both the target and base voice combos.
     */
    private IObservableList voicesObsList;
    private Text nameText;
    private Text pwText;
    private Text pwConfirmText;

    /**
     * Add new user dialog
     * 
     * @param parentShell
     */
    public NewUserDialog(Shell parentShell) {
        super(parentShell);
        // Closable and resizable; the size the user leaves can be read back later by
        // getInitialSize.
        setShellStyle(SWT.CLOSE | SWT.RESIZE);
        setHelpAvailable(false);

        // The three models are fetched once here and kept for the dialog's life; they must be
        // available before createDialogArea runs.
        userModel = ZentetorPlugin.getDefault().getUserModel();
        wordModel = ZentetorPlugin.getDefault().getWordCategoryModel();
        voiceModel = ZentetorPlugin.getDefault().getVoiceModel();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setMessage(Messages.NewUserDialog_Message);
        setTitle(Messages.NewUserDialog_Title);

        // The base class returns the area below the title; all fields go into a two-column grid
        // inside it, with one label and one control per row.
        Composite areaComposite = (Composite) super.createDialogArea(parent);
        Composite containerComposite = new Composite(areaComposite, SWT.NONE);
        containerComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        GridLayout containerGridLayout = new GridLayout();
        containerGridLayout.numColumns = 2;
        containerComposite.setLayout(containerGridLayout);

        Label nameLabel = new Label(containerComposite, SWT.NONE);
        nameLabel.setText(Messages.NewUserDialog_NameLabel_Text);

        nameText = new Text(containerComposite, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label pwLabel = new Label(containerComposite, SWT.NONE);
        pwLabel.setText(Messages.NewUserDialog_PasswordLabel_Text);

        pwText = new Text(containerComposite, SWT.BORDER);
        // Both password fields mask input; isValid only compares them and sets no rule on length
        // or content.
        pwText.setEchoChar('*');
        pwText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label pwConfirmLabel = new Label(containerComposite, SWT.NONE);
        pwConfirmLabel.setText(Messages.NewUserDialog_ConfirmLabel_Text);

        pwConfirmText = new Text(containerComposite, SWT.BORDER);
        pwConfirmText.setEchoChar('*');
        pwConfirmText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label startCategoryLabel = new Label(containerComposite, SWT.NONE);
        startCategoryLabel.setText(Messages.NewUserDialog_StartCateLabel_Text);

        // Read-only, so a value can only come from the observed list.
        startComboViewer = new ComboViewer(containerComposite, SWT.READ_ONLY);
        startCombo = startComboViewer.getCombo();
        startCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label topCategoryLabel = new Label(containerComposite, SWT.NONE);
        topCategoryLabel.setText(Messages.NewUserDialog_TopCateLabel_Text);

        topComboViewer = new ComboViewer(containerComposite, SWT.READ_ONLY);
        topCombo = topComboViewer.getCombo();
        topCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label targetVoiceLabel = new Label(containerComposite, SWT.NONE);
        targetVoiceLabel.setText(Messages.NewUserDialog_TargetVoiceLabel_Text);

        targetVoiceComboViewer = new ComboViewer(containerComposite, SWT.READ_ONLY);
        targetVoiceCombo = targetVoiceComboViewer.getCombo();
        targetVoiceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Label baseVoiceLabel = new Label(containerComposite, SWT.NONE);
        baseVoiceLabel.setText(Messages.NewUserDialog_BaseVoiceLabel_Text);

        baseVoiceComboViewer = new ComboViewer(containerComposite, SWT.READ_ONLY);
        baseVoiceCombo = baseVoiceComboViewer.getCombo();
        baseVoiceCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // Must run after every combo exists, since initDataBindings sets their inputs and
        // selections.
        m_bindingContext = initDataBindings();

        return areaComposite;
    }

    /**
     * @return binding context
     */

    protected DataBindingContext initDataBindings() {
        // The realm ties observable change events to the default display's UI thread.
        m_bindingContext = new DataBindingContext(SWTObservables.getRealm(Display.getDefault()));
        categoriesObsList = BeansObservables.observeList(wordModel, "categoryEntities");//$NON-NLS-1$

        // Setting the input after the content provider makes the combo show the current list and
        // follow later changes to it.
        startComboViewer.setContentProvider(new ObservableListContentProvider());
        startComboViewer.setInput(categoriesObsList);

        topComboViewer.setContentProvider(new ObservableListContentProvider());
        topComboViewer.setInput(categoriesObsList);

        // Preselects the first category as the start; on an empty list getElementAt returns null
        // and the combo stays unselected.
        if (startComboViewer.getElementAt(0) != null)
            startComboViewer.setSelection(new StructuredSelection(startComboViewer.getElementAt(0)), true);

        // Top defaults to the last category, e.g. index 4 of five entries; with an empty list this
        // is -1, getElementAt returns null and nothing is selected.
        int topIndex = categoriesObsList.size() - 1;
        if (topComboViewer.getElementAt(topIndex) != null)
            topComboViewer.setSelection(new StructuredSelection(topComboViewer.getElementAt(topIndex)), true);

        // The voice combos get no preselection, so okPressed may find an empty selection and fall
        // back to an empty string.
        voicesObsList = BeansObservables.observeList(voiceModel, "voices"); //$NON-NLS-1$

        targetVoiceComboViewer.setContentProvider(new ObservableListContentProvider());
        targetVoiceComboViewer.setInput(voicesObsList);

        baseVoiceComboViewer.setContentProvider(new ObservableListContentProvider());
        baseVoiceComboViewer.setInput(voicesObsList);
        return m_bindingContext;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button, so Enter goes through okPressed and its validation.
        createButton(parent, OK, IDialogConstants.OK_LABEL, true);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void configureShell(Shell newShell) {
        // The window title is set before the base configuration runs.
        newShell.setText(Messages.NewUserDialog_ShellText);
        super.configureShell(newShell);
    }

    /**
     * @return If the dialog is valid.
     */
    private boolean isValid() {
        // The checks run in this order and stop at the first failure, whose message stays in the
        // title area; a name made only of spaces passes.
        if (nameText.getText().length() < 1) {
            setErrorMessage(Messages.NewUserDialog_ErrorMessage_InvalidUserName);
            return false;
        }
        if (!pwText.getText().equals(pwConfirmText.getText())) {
            setErrorMessage(Messages.NewUserDialog_ErrorMessage_PasswordNotConsistent);
            return false;
        }
        // Top must not come before start in the shared list. Start index 2 and top index 1 give -1
        // and fail, while 2 and 2 give 0 and pass. With neither selected, both are -1 and the
        // difference is 0.
        int dif = topCombo.getSelectionIndex() - startCombo.getSelectionIndex();
        if (dif < 0) {
            setErrorMessage(Messages.NewUserDialog_ErrorMessage_WordCateNotValid);
            return false;
        }
        return true;
    }

    @Override
    protected void okPressed() {
        // Returning early keeps the dialog open with the error shown, so nothing is added or
        // saved.
        if (!isValid())
            return;

        // The user model initialises the empty entity and registers it. The returned user is
        // filled in afterward, so every value below is set before save writes it out.
        UserEntity userEntity = new UserEntity();
        userModel.initUserEntity(userEntity);
        User user = userModel.addUser(userEntity);

        user.setUserName(nameText.getText());
        user.setPassword(pwText.getText());

        // -1 is stored when no start category is selected.
        int startCategory = -1;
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

        // Combo elements are entries of the voices list, cast to String; when nothing is selected,
        // an empty string is stored.
        String targetVoice = (String) ((StructuredSelection) targetVoiceComboViewer.getSelection()).getFirstElement();
        if (targetVoice == null)
            targetVoice = ""; //$NON-NLS-1$
        user.setTargetVoice(targetVoice);

        String baseVoice = (String) ((StructuredSelection) baseVoiceComboViewer.getSelection()).getFirstElement();
        if (baseVoice == null)
            baseVoice = ""; //$NON-NLS-1$
        user.setBaseVoice(baseVoice);

        userModel.save();

        // The dialog closes with the OK return code only after save.
        super.okPressed();
    }

    @Override
    protected org.eclipse.swt.graphics.Point getInitialSize() {
        // Defaults to 450 by 490 unless a usable stored size exists.
        final Point result = new Point(450, 490);
        // Stored bounds are consulted only when the base bounds strategy persists size; they come
        // from this dialog's own section.
        if ((getDialogBoundsStrategy() & DIALOG_PERSISTSIZE) != 0) {
            final IDialogSettings settings = getDialogBoundsSettings();
            if (settings != null) {
                boolean useStoredBounds = true;
                final String previousDialogFontData = settings.get(DIALOG_FONT_DATA);
                // Stored bounds are discarded when the stored font string differs, ignoring case,
                // from the current dialog font's first FontData; with no stored font they are
                // used.
                if (previousDialogFontData != null && previousDialogFontData.length() > 0) {
                    final FontData[] fontDatas = JFaceResources.getDialogFont().getFontData();
                    // The dialog bounds must only be reused if the dialog font is the same.
                    if (fontDatas.length > 0) {
                        final String currentDialogFontData = fontDatas[0].toString();
                        useStoredBounds = currentDialogFontData.equalsIgnoreCase(previousDialogFontData);
                    }
                }
                if (useStoredBounds) {
                    try {
                        // getInt throws NumberFormatException when the key is missing or not
                        // numeric, so a first run keeps the defaults, and a width read before a
                        // failing height is kept. DIALOG_DEFAULT_BOUNDS marks a dimension left at
                        // its default.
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
        // Looks up this dialog's section in the workbench plugin's dialog settings and creates it
        // on first use.
        final IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings section = workbenchSettings.getSection(DIALOG_SETTING_SECTION_NAME);
        if (section == null) {
            section = workbenchSettings.addNewSection(DIALOG_SETTING_SECTION_NAME);
        }
        return section;
    }

    /**
     * Overriding this points the base Dialog's bounds persistence at that same section.
     */
    protected IDialogSettings getDialogBoundsSettings() {
        return getDialogSettings();
    }
}
