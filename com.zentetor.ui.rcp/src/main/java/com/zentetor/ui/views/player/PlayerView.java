/*
 * An Eclipse view that plays a media file with subtitles and drives a director object through
 * three bars of controls, a movable subtitle overlay, and features that record the user over a
 * segment and play the recording back. A file dropped on the view, or a file link clicked in the
 * embedded start page, reaches openFile. openFile stops the current director, builds a player and
 * a new director, loads subtitles and hands the director to setDirector. setDirector's
 * initDirector pushes the user's settings and registers this view for position, state and
 * segment-play events, which are posted to the display thread with asyncExec. Segment features
 * share curPlayFlag and four state fields, and segPlayStop ends them before most other actions.
 */
package com.zentetor.ui.views.player;

import com.zentetor.core.IPosChangeListener;
import com.zentetor.core.IStateChangeListener;
import com.zentetor.core.IVolumeChangeListener;
import com.zentetor.core.internal.RunMode;
import com.zentetor.core.internal.User;
import com.zentetor.core.internal.VolumeChangeProvider;
import com.zentetor.director.IDirector;
import com.zentetor.director.ISegPlayStateChangeListener;
import com.zentetor.player.IBasicAudio;
import com.zentetor.player.IBasicVideo;
import com.zentetor.player.IMediaSeeking;
import com.zentetor.player.IPlayer;
import com.zentetor.player.IPlayerManager;
import com.zentetor.player.IVideoWindow;
import com.zentetor.text.ITextModel;
import com.zentetor.text.ITextReader;
import com.zentetor.text.lrc.LrcReader;
import com.zentetor.text.srt.SrtReader;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.internal.models.RunModeModel;
import com.zentetor.ui.internal.models.VoiceModel;
import com.zentetor.ui.internal.rcp.RcpWorkbenchPlugin;
import com.zentetor.ui.internal.rcp.dialogs.RunModeEditDialog;
import com.zentetor.utils.ResourceUtils;
import com.zentetor.utils.TimeUtils;
import com.zentetor.utils.VolumeUtils;
import com.swtdesigner.ResourceManager;

import java.io.File;
import java.net.URI;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.databinding.swt.SWTObservables;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.internal.win32.RECT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class PlayerView extends ViewPart implements IPosChangeListener, IStateChangeListener,
        ISegPlayStateChangeListener, IVolumeChangeListener {
    /**
     * Base URL that is prefixed to resource/PlayerViewer.html when the embedded browser loads its
     * start page. The location listener lets that page through because its location ends with that
     * name.
     */
    private static String baseUrl = ResourceUtils.getBaseURL();

    /**
     * Media duration as read from IMediaSeeking.getDuration and cast to int, in the same unit as
     * the position passed to posChange. It stays 0 until a director with seeking is set, and both
     * the seek slider and the time label scale by it.
     */
    private int avLength = 0;

    /**
     * Video width divided by height, set in initDirector. getVideoRect letterboxes against it, and
     * while it is 0 the computed video rectangle has zero width.
     */
    private float avRatio = 0;

    /**
     * Formatted duration shown after the slash in timeLabel; posChange appends it to every
     * position it shows.
     */
    private String avLengthStr = "0.00:00"; //$NON-NLS-1$

    /**
     * Holds the browser and, once a file is open, the player's video window, because openFile
     * passes this composite's native handle to createPlayer. The overlay shell is also parented to
     * it.
     */
    private Composite videoComposite;

    /**
     * Shows the start page and is resized to fill videoComposite on every move or resize. Its
     * location listener turns clicked file links into openFile calls.
     */
    private Browser videoBrowser;

    /**
     * Seek slider with a range of 0 to 1000, so a selection is thousandths of avLength. posChange
     * moves it, and the mouse handlers seek from it.
     */
    private Scale seekScale;

    /**
     * Playback rate slider from 1 to 7, with 4 as the middle step. Its value goes to the director
     * as a one-digit string and is bound to the user's avRate.
     */
    private Scale avRateScale;

    private Button muteButton;

    /**
     * One slider for both media and speech volume. Its value is split between them according to
     * the user's ttsVolume, as the selection handler below shows.
     */
    private Scale volumeScale;

    /**
     * Shows "position/length", both formatted by TimeUtils.getHMmSS.
     */
    private CLabel timeLabel;

    private Button playOrPauseButton;

    private ComboViewer targetVoiceComboViewer;

    private Scale targetRateScale;

    /**
     * Lists RunMode objects from the run mode model. Its selection sets curMode and the user's
     * current mode id.
     */
    private ComboViewer modeComboViewer;

    private Button modeToggleButton;

    private Button stepToggleButton;

    /**
     * Its icon alternates between the A and B point images to show which point the next click
     * sets.
     */
    private Button abSetButton;

    private ComboViewer baseVoiceComboViewer;

    private Scale baseRateScale;

    /**
     * This button and the next three each start a segment feature. While the feature runs, the
     * button shows a Stop icon so the same click ends it; the setXxxState methods swap the icons.
     */
    private Button originPlayButton;

    private Button recButton;

    private Button recPlayButton;

    private Button compareButton;

    // ----------- Contexts
    private DataBindingContext bindingContext;

    // ----------- Models
    private User user;

    /**
     * Observable wrapper over the run mode model's "modes" list. The mode combo's content provider
     * follows it, so a refresh of the model reaches the combo.
     */
    private IObservableList runModesObsList;

    /**
     * Observable over the voice model's "voices" list, shared as input by both voice combos so
     * they offer the same voices.
     */
    private IObservableList voicesObsList;

    private RunModeModel runModeModel;

    /**
     * Run mode last chosen in the mode combo, set by its selection listener. initDirector hands it
     * to the director when modes are enabled.
     */
    private RunMode curMode;

    private VoiceModel voiceModel;

    // ----------- Services

    private IDirector director = null;

    /**
     * True while the director is playing, as reported through stateChange. playOrPause pauses when
     * it is true and resumes otherwise, and stop purges only when it is true.
     */
    private boolean stateFlag = true;

    /**
     * Mirrors the mute toggle. Features that force the media mute during a segment restore the
     * director to this value when they end.
     */
    private boolean muteState = true;

    /**
     * True when the next abSet click sets the A point, false when it sets the B point.
     */
    private boolean abState = true;

    /**
     * Mirrors the mode toggle for its icon; stepState below does the same for the step toggle.
     */
    private boolean modeState = true;

    private boolean stepState = true;

    public static final String ID = "com.zentetor.ui.views.Player"; //$NON-NLS-1$

    private Action subOverlayAction;

    /**
     * Borderless subtitle window created lazily by subOverlayAction. stop and initDirector close
     * it and set it back to null, so the next toggle rebuilds it for the current video.
     */
    private Shell overlayShell;

    /**
     * Smallest overlay width in pixels, used by both the resize checks and setMinimumSize.
     */
    private int overlayMinX = 20;

    /**
     * Smallest overlay height in pixels, used by both the resize checks and setMinimumSize.
     */
    private int overlayMinY = 6;

    /**
     * Whether the overlay is shown. The action flips it after each toggle, and creation sets it to
     * false so the first toggle shows the shell.
     */
    private boolean overlay = false;

    /**
     * Width in pixels of the band along each overlay edge that counts as a resize handle rather
     * than the body.
     */
    private int boderSize = 3;

    /**
     * Edge-drag flags. mouseDown sets at most one of this flag and the next three, and mouseUp
     * clears them all; with none set, a drag moves the whole overlay.
     */
    private boolean leftSel = false;

    private boolean topSel = false;

    private boolean rightSel = false;

    private boolean bottomSel = false;

    /**
     * Distance from the pressed point to the left edge, so the edge keeps that offset under the
     * pointer instead of jumping to it. topSide works the same way vertically.
     */
    private int leftSide = 0;

    private int topSide = 0;

    /**
     * Distance from the pressed point to the right edge, added back to the pointer's x to get the
     * new width. bottomSide works the same way for height.
     */
    private int rightSide = 0;

    private int bottomSide = 0;

    /**
     * Pointer offset inside the overlay when a move starts. It is subtracted from later pointer
     * positions so the overlay does not jump under the pointer.
     */
    private int centralX = 0;

    private int centralY = 0;

    /**
     * Position of the right edge (x) or bottom edge (y), in videoComposite coordinates. It stays
     * fixed while the left or top edge is dragged.
     */
    private Point oppPoint = new Point(0, 0);

    /**
     * Overlay edges as fractions of the video rectangle, so adjustOverlayPos can rescale the
     * overlay when the view resizes. Right and bottom are capped at 1.
     */
    private double overLeft = 0.0;

    private double overTop = 0.0;

    private double overRight = 0.0;

    private double overBottom = 0.0;

    /**
     * Recording mode. 1 mutes the media while recording over the segment, 2 records while the
     * segment plays aloud, and 3 plays the segment first and records on a muted replay. A stored
     * nonzero preference replaces the default of 2.
     */
    private int recMode = 2;

    /**
     * Compare mode. 1 plays the original segment first and then the recording with the media
     * muted; 2 plays both together. A stored nonzero preference replaces the default of 2.
     */
    private int compareMode = 2;

    /**
     * User id as a string, used as the prefix of the preference keys for both modes.
     */
    private String userId = ""; //$NON-NLS-1$

    // 0-空闲, 1-originPlay, 2/3/4/5-rec, 8-recPlay, 11/12/13-compare
    private int curPlayFlag = 0;

    /**
     * Origin play state: 0 before any use, 1 while playing, 2 after it stopped; only the value 1
     * changes behavior. The next three fields follow the same scheme for recording, recording
     * playback and compare.
     */
    private int originPlayState = 0;

    private int recState = 0;

    private int recPlayState = 0;

    private int compareState = 0;

    private IPlayerManager playerManager = null;

    /**
     * Recorder registered with the player manager as "PlayerViewRec". It exists only during a
     * recording and is stopped, destroyed and set to null when the recording ends.
     */
    private IPlayer rec = null;

    /**
     * Player for the recorded file, registered as "PlayerViewRecPlayer" and shared by recPlay and
     * compare. Only one of them uses it at a time, because starting either ends the other first.
     */
    private IPlayer recPlayer = null;

    /**
     * Per-user temporary recording file. createRec deletes it before each recording, so only the
     * latest take is kept and replayed.
     */
    private File curRecFile = null;

    private String curRecFileStr;

    /**
     * Source of volume broadcasts. This view listens from construction until dispose, and it also
     * fires its own volume changes through it.
     */
    private VolumeChangeProvider volumeChangeProvider;

    private Menu menu;

    /**
     * True from a left press inside the slider channel until the release; while it holds, mouse
     * moves seek continuously.
     */
    private boolean seekFlag = false;

    /**
     * Set when a drag has sent setSeekFlag(true) to the director, so mouseUp sends false only in
     * that case.
     */
    private boolean seekSetFlag = false;

    /**
     * Reference to this view, used by openFile to hand over the new director and lay out the
     * video.
     */
    private PlayerView viewer = null;

    /**
     * Gathers the user, models and services from the plugin singleton, loads the stored recording
     * and compare modes, prepares the recording file path and starts listening for volume changes.
     * It needs a non-null user, because the user's id and name are read straight away. No widgets
     * exist yet, so nothing here touches them.
     */
    public PlayerView() {
        // ---------------Obtain Models
        user = ZentetorPlugin.getDefault().getUser();
        runModeModel = ZentetorPlugin.getDefault().getRunModeModel();
        voiceModel = ZentetorPlugin.getDefault().getVoiceModel();

        userId = String.valueOf(user.getUserId());
        playerManager = ZentetorPlugin.getDefault().getPlayerManager();
        volumeChangeProvider = ZentetorPlugin.getDefault().getVolumeChangeProvider();

        // ---------------Obtain RecMode
        int tempRecMode = getPrefRecMode(userId);

        // IPreferenceStore.getInt returns 0 for a key that was never stored, so 0 means no saved
        // choice and the default stays.
        if (tempRecMode != 0) {
            recMode = tempRecMode;
        }

        int tempComMode = getPrefCompareMode(userId);

        if (tempComMode != 0) {
            compareMode = tempComMode;
        }

        // ---------------Obtain CurRecFile

        String userTempFolder = ResourceUtils.getUserHome() + File.separator + "zentetor" //$NON-NLS-1$
                + File.separator + "joyenglish0.0.3.1" + File.separator + user.getUserName() //$NON-NLS-1$
                + File.separator + "temp"; //$NON-NLS-1$

        // Creates the whole folder chain on first use; the result of mkdirs is not checked.
        File userRecFolderFile = new File(userTempFolder);
        if (!userRecFolderFile.exists()) {
            userRecFolderFile.mkdirs();
        }

        // Uses a fixed name in the temp folder, so every recording reuses the same path.
        curRecFile = new File(userRecFolderFile, "rectemp.mp3"); //$NON-NLS-1$
        curRecFileStr = curRecFile.getAbsolutePath();

        // add listener
        viewer = this;

        // Registered before any widget exists; dispose removes it.
        volumeChangeProvider.addVolumeChangeListener(this);
    }

    /**
     * Builds the extra-button menu with two radio groups, one for recording modes and one for
     * compare modes. The separator splits them, so SWT treats each run of radio items as its own
     * group. Each item stores its mode through setRecMode or setCompareMode, and the items that
     * match the loaded modes start checked.
     */
    private Menu createMenu(Control control) {
        menu = new Menu(control);

        MenuItem synItem = new MenuItem(menu, SWT.RADIO);
        synItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setRecMode(2);
            }
        });
        synItem.setText(Messages.PlayerView_Menu_Rec_Syn);

        MenuItem recItem = new MenuItem(menu, SWT.RADIO);
        recItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setRecMode(1);
            }
        });
        recItem.setText(Messages.PlayerView_Menu_Rec_Record);

        MenuItem playRecItem = new MenuItem(menu, SWT.RADIO);
        playRecItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setRecMode(3);
            }
        });
        playRecItem.setText(Messages.PlayerView_Menu_Rec_PlayToRecord);

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem compareSynItem = new MenuItem(menu, SWT.RADIO);
        compareSynItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setCompareMode(2);
            }
        });
        compareSynItem.setText(Messages.PlayerView_Menu_Compare_Syn);

        MenuItem comparePlayRecItem = new MenuItem(menu, SWT.RADIO);
        comparePlayRecItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setCompareMode(1);
            }
        });
        comparePlayRecItem.setText(Messages.PlayerView_Menu_Compare_OriginalToRecord);

        // A mode value outside the listed cases leaves its group with nothing checked.
        if (recMode == 1) {
            recItem.setSelection(true);
        } else if (recMode == 2) {
            synItem.setSelection(true);
        } else if (recMode == 3) {
            playRecItem.setSelection(true);
        }

        if (compareMode == 1) {
            comparePlayRecItem.setSelection(true);
        } else if (compareMode == 2) {
            compareSynItem.setSelection(true);
        }

        return menu;
    }

    /**
     * Writes the preference only when the mode actually changes, so choosing the current item
     * again does nothing.
     */
    private void setRecMode(int mode) {
        if (recMode != mode) {
            recMode = mode;
            savePrefRecMode(userId);
        }
    }

    /**
     * The key is the user id followed by "RecMode", for example "7RecMode" for user 7, so each
     * user keeps a separate choice.
     */
    private int getPrefRecMode(String id) {
        IPreferenceStore store = RcpWorkbenchPlugin.getDefault().getPreferenceStore();

        String key = id + "RecMode"; //$NON-NLS-1$

        return store.getInt(key);
    }

    /**
     * Stores the recMode field, not a parameter, and saves the plugin preferences at once.
     */
    private void savePrefRecMode(String id) {
        IPreferenceStore store = RcpWorkbenchPlugin.getDefault().getPreferenceStore();

        String key = id + "RecMode"; //$NON-NLS-1$

        store.setValue(key, recMode);

        RcpWorkbenchPlugin.getDefault().savePluginPreferences();
    }

    /**
     * Same pattern as setRecMode, for the compare mode.
     */
    private void setCompareMode(int mode) {
        if (compareMode != mode) {
            compareMode = mode;
            savePrefCompareMode(userId);
        }
    }

    /**
     * The key is the user id followed by "CompareMode"; a missing key reads as 0.
     */
    private int getPrefCompareMode(String id) {
        IPreferenceStore store = RcpWorkbenchPlugin.getDefault().getPreferenceStore();

        String key = id + "CompareMode"; //$NON-NLS-1$

        return store.getInt(key);
    }

    private void savePrefCompareMode(String id) {
        IPreferenceStore store = RcpWorkbenchPlugin.getDefault().getPreferenceStore();

        String key = id + "CompareMode"; //$NON-NLS-1$

        store.setValue(key, compareMode);

        RcpWorkbenchPlugin.getDefault().savePluginPreferences();
    }

    /**
     * Create contents of the view part.
     */
    public void createPartControl(Composite parentComposite) {
        // One column: the video composite takes all spare height, and the control sash below keeps
        // its natural height.
        final Composite containerComposite = new Composite(parentComposite, SWT.NONE);

        GridLayout layoutContainerComposite = new GridLayout(1, false);
        layoutContainerComposite.verticalSpacing = 2;
        layoutContainerComposite.marginWidth = 0;
        layoutContainerComposite.marginHeight = 0;
        layoutContainerComposite.horizontalSpacing = 0;

        containerComposite.setLayout(layoutContainerComposite);

        // Accepts file drops on the whole view. Only the first dropped path is opened; any others
        // are ignored.
        DropTarget dropTarget = new DropTarget(containerComposite, DND.DROP_DEFAULT | DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[] { FileTransfer.getInstance() });
        dropTarget.addDropListener(new DropTargetAdapter() {
            @Override
            public void drop(DropTargetEvent event) {
                FileTransfer ft = FileTransfer.getInstance();
                if (ft.isSupportedType(event.currentDataType)) {
                    String[] fileList = (String[]) event.data;
                    if (fileList.length > 0) {
                        String fileName = fileList[0];
                        openFile(fileName);
                    }
                }
            }
        });

        videoComposite = new Composite(containerComposite, SWT.NONE);
        videoComposite.addControlListener(new ControlAdapter() {
            @Override
            public void controlMoved(ControlEvent e) {
                moveVideoAndBackground();
            }

            @Override
            public void controlResized(ControlEvent e) {
                moveVideoAndBackground();
            }
        });
        videoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        videoBrowser = new Browser(videoComposite, SWT.NONE);
        // Cancels every navigation by default. The start page itself and non-file URLs load
        // normally. A file URL that names an existing file is opened in the player instead of
        // being shown, and one that names no file is simply blocked.
        videoBrowser.addLocationListener(new LocationAdapter() {
            @Override
            public void changing(LocationEvent event) {
                String location = event.location;
                event.doit = false;

                if (location != null) {
                    if (location.endsWith("PlayerViewer.html") | !location.startsWith("file://")) {
                        event.doit = true;
                    } else if (location.startsWith("file://")) {
                        // The location is a URI, so escapes such as %20 in the name are decoded.
                        File file = new File(URI.create(location));

                        if (file.exists()) {
                            openFile(file.getAbsolutePath());
                        }
                    }
                }
            }
        });

        // Initial size only; moveVideoAndBackground resizes the browser to the composite's client
        // area on every move or resize.
        videoBrowser.setSize(400, 300);
        videoBrowser.setUrl(baseUrl + "resource/PlayerViewer.html");

        // ---------------Sash form
        final SashForm controlSashForm = new SashForm(containerComposite, SWT.NONE);
        // Both the static field and the instance's sash width are set to zero, so no divider shows
        // between the control panel and the frequency area.
        controlSashForm.SASH_WIDTH = 0;
        controlSashForm.setSashWidth(0);
        controlSashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        // ---------------Control Panel
        Composite controlComposite = new Composite(controlSashForm, SWT.NONE);

        GridLayout controlGridLayout = new GridLayout(1, false);
        controlGridLayout.marginWidth = 0;
        controlGridLayout.marginHeight = 0;
        controlGridLayout.verticalSpacing = 2;
        controlGridLayout.horizontalSpacing = 0;
        controlComposite.setLayout(controlGridLayout);

        // -------Control Panel - First Bar
        Composite firstBarComposite = new Composite(controlComposite, SWT.NONE);

        // Four columns: seek slider, rate slider, mute toggle and volume slider. Only the seek
        // slider grabs spare width.
        GridLayout firstBarLayout = new GridLayout(4, false);
        firstBarLayout.verticalSpacing = 0;
        firstBarLayout.marginWidth = 0;
        firstBarLayout.marginHeight = 0;
        firstBarLayout.horizontalSpacing = 0;

        firstBarComposite.setLayout(firstBarLayout);

        GridData firstBarGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        firstBarGridData.heightHint = 25;

        firstBarComposite.setLayoutData(firstBarGridData);

        // A page increment of 25 is 2.5% of the range.
        seekScale = new Scale(firstBarComposite, SWT.NONE);
        seekScale.setMaximum(1000);
        seekScale.setPageIncrement(25);

        GridData seekScaleGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        seekScaleGridData.heightHint = 25;

        seekScale.setLayoutData(seekScaleGridData);

        // All keys are swallowed, so the slider moves only through the mouse handlers and
        // posChange and never seeks from the keyboard.
        seekScale.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                e.doit = false;
            }
        });

        // While a director is present, maps the pointer to a slider value and seeks there if a
        // left-button drag is in progress. It always updates the tooltip with the time under the
        // pointer.
        seekScale.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                if (director != null) {
                    RECT channelRect = new RECT();
                    // The two native messages fill channelRect and thumbRect, which the code then
                    // treats as the slider's track and thumb, in client pixels.
                    OS.SendMessage(seekScale.handle, 1050, 0, channelRect);
                    RECT thumbRect = new RECT();
                    OS.SendMessage(seekScale.handle, 1049, 0, thumbRect);

                    int channelLeft = channelRect.left;
                    int channelRight = channelRect.right;
                    int thumbWidth = thumbRect.right - thumbRect.left;
                    // The thumb's centre can only travel between realLeft and realRight, half a
                    // thumb in from each end of the channel. Example: a channel from 8 to 208 with
                    // a thumb 11 wide gives realLeft 13, realRight 203 and realLen 190. A pointer
                    // at x 108 then gives round(1000 × 95 / 190) = 500.
                    int realLeft = channelLeft + (thumbWidth - 1) / 2;
                    int realRight = channelRight - (thumbWidth - 1) / 2;
                    int realLen = realRight - realLeft;

                    int xPixel = e.x;

                    if (xPixel >= channelLeft && xPixel <= channelRight) {
                        int max = seekScale.getMaximum();

                        int sel = Math.round(max * (xPixel - realLeft) * 1.f / realLen);

                        // Points inside the channel but outside the thumb's travel give values
                        // below 0 or above max, so they are clamped. With the numbers above, x 9
                        // gives round(1000 × −4 / 190) = −21, which becomes 0.
                        if (sel > max) {
                            sel = max;
                        }

                        if (sel < 0) {
                            sel = 0;
                        }

                        // Only during a drag: tells the director a seek is in progress, ends any
                        // segment feature, then seeks. seekSetFlag lets mouseUp clear the
                        // director's flag later.
                        if (seekFlag) {
                            director.setSeekFlag(true);
                            segPlayStop();
                            director.seekingNormal(sel);
                            seekSetFlag = true;
                        }

                        // Converts slider thousandths back to media time: sel 500 with avLength
                        // 600000 gives 300000.
                        int realTime = (int) ((sel / 1000d) * avLength);

                        String timeStr = TimeUtils.getHMmSS(realTime);

                        seekScale.setToolTipText(timeStr);
                    }
                }
            }
        });

        // A left-button press jumps straight to the clicked point and arms drag seeking. It does
        // not set the director's seek flag; only a following move does that.
        seekScale.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                if (e.button == 1) {
                    if (director != null) {
                        RECT channelRect = new RECT();
                        OS.SendMessage(seekScale.handle, 1050, 0, channelRect);
                        RECT thumbRect = new RECT();
                        OS.SendMessage(seekScale.handle, 1049, 0, thumbRect);

                        int channelLeft = channelRect.left;
                        int channelRight = channelRect.right;
                        int thumbWidth = thumbRect.right - thumbRect.left;
                        int realLeft = channelLeft + (thumbWidth - 1) / 2;
                        int realRight = channelRight - (thumbWidth - 1) / 2;
                        int realLen = realRight - realLeft;

                        int xPixel = e.x;

                        if (xPixel >= channelLeft && xPixel <= channelRight) {
                            int max = seekScale.getMaximum();

                            // Same mapping and clamping as in the move handler above.
                            int sel = Math.round(max * (xPixel - realLeft) * 1.f / realLen);

                            if (sel > max) {
                                sel = max;
                            }

                            if (sel < 0) {
                                sel = 0;
                            }

                            // Any running segment feature is ended before the jump, as the other
                            // navigation actions do.
                            segPlayStop();
                            director.seekingNormal(sel);

                            int realTime = (int) ((sel / 1000d) * avLength);

                            String timeStr = TimeUtils.getHMmSS(realTime);

                            seekScale.setToolTipText(timeStr);

                            seekFlag = true;
                        }
                    }
                }
            }

            @Override
            public void mouseUp(MouseEvent e) {
                // A release always ends dragging. The director's seek flag is cleared only if a
                // drag set it and the director still exists.
                if (e.button == 1) {
                    seekFlag = false;

                    if (seekSetFlag) {
                        if (director != null) {
                            director.setSeekFlag(false);
                            seekSetFlag = false;
                        }
                    }
                }
            }
        });

        avRateScale = new Scale(firstBarComposite, SWT.NONE);
        // Range 1 to 7 with 4 in the middle. The data binding in initDataBinding then sets the
        // slider to the user's avRate.
        avRateScale.setPageIncrement(1);
        avRateScale.setMaximum(7);
        avRateScale.setMinimum(1);
        avRateScale.setSelection(4);

        GridData avRateScaleGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        avRateScaleGridData.widthHint = 80;
        avRateScaleGridData.heightHint = 25;

        avRateScale.setLayoutData(avRateScaleGridData);
        avRateScale.setToolTipText(Messages.PlayerView_AvRateScale_ToolTipText);

        avRateScale.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // The value goes to the director as a one-digit string, and the tooltip names the
                // speed step, from slowest at 1 to fastest at 7.
                String sel = String.valueOf(avRateScale.getSelection());

                if (director != null) {
                    director.setAvRate(sel);
                }

                if (sel.equals("1")) { //$NON-NLS-1$
                    avRateScale.setToolTipText(Messages.PlayerView_AvRateScale_Slowest);
                } else if (sel.equals("2")) { //$NON-NLS-1$
                    avRateScale.setToolTipText(Messages.PlayerView_AvRateScale_Slower);
                } else if (sel.equals("3")) { //$NON-NLS-1$
                    avRateScale.setToolTipText(Messages.PlayerView_AvRateScale_Slow);
                } else if (sel.equals("4")) { //$NON-NLS-1$
                    avRateScale.setToolTipText(Messages.PlayerView_AvRateScale_Normal);
                } else if (sel.equals("5")) { //$NON-NLS-1$
                    avRateScale.setToolTipText(Messages.PlayerView_AvRateScale_Fast);
                } else if (sel.equals("6")) { //$NON-NLS-1$
                    avRateScale.setToolTipText(Messages.PlayerView_AvRateScale_Faster);
                } else if (sel.equals("7")) { //$NON-NLS-1$
                    avRateScale.setToolTipText(Messages.PlayerView_AvRateScale_Fastest);
                }
            }
        });

        // A selected toggle means muted. The value is sent to the director, remembered in
        // muteState for restoring after segment features, and bound to the user's mute property.
        muteButton = new Button(firstBarComposite, SWT.TOGGLE);
        muteButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean sel = muteButton.getSelection();

                if (director != null) {
                    director.setMute(sel);
                }

                setMuteState(sel);
            }
        });

        muteButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/Sound.gif")); //$NON-NLS-1$
        muteButton.setToolTipText(Messages.PlayerView_MuteButton_ToolTipText);

        volumeScale = new Scale(firstBarComposite, SWT.NONE);
        // The slider sets media and speech volume at once. With ttsVolume above 100 the slider is
        // the speech level, and media gets selection × 100 / ttsVolume: slider 90 with ttsVolume
        // 150 gives media 60 and speech 90. Otherwise media gets the slider value and speech gets
        // selection × ttsVolume / 100: slider 50 with ttsVolume 80 gives 50 and 40. Only the media
        // share is stored in the user and broadcast; the synthesizer gets the speech share.
        volumeScale.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                int selection = volumeScale.getSelection();

                int ttsVolume = user.getTtsVolume();

                if (ttsVolume > 100) {
                    int anotherSelection = (int) (selection * 100.0 / ttsVolume);

                    if (director != null) {
                        director.setVolume(anotherSelection, selection);
                    }

                    volumeChangeProvider.fireVolumeChange(anotherSelection);

                    user.setVolume(anotherSelection);
                    ZentetorPlugin.getDefault().getSynthesizer().setVolume(selection);
                } else {
                    int anotherSelection = (int) (selection * ttsVolume / 100.0);

                    if (director != null) {
                        director.setVolume(selection, anotherSelection);
                    }

                    volumeChangeProvider.fireVolumeChange(selection);

                    user.setVolume(selection);
                    ZentetorPlugin.getDefault().getSynthesizer().setVolume(anotherSelection);
                }
            }
        });
        // A minimum of 1 keeps the slider off zero; the maximum stays at the Scale default of 100.
        volumeScale.setMinimum(1);

        GridData volumeScaleGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        volumeScaleGridData.heightHint = 25;
        volumeScaleGridData.widthHint = 80;

        volumeScale.setLayoutData(volumeScaleGridData);
        volumeScale.setToolTipText(Messages.PlayerView_VolumeScale_ToolTipText);

        // -------Control Panel - Second Bar

        Composite secondBarComposite = new Composite(controlComposite, SWT.NONE);

        // One column per control, fourteen in all. Only the time label grabs spare width, which
        // pushes the buttons to the right.
        GridLayout secondBarLayout = new GridLayout(14, false);
        secondBarLayout.verticalSpacing = 0;
        secondBarLayout.marginWidth = 0;
        secondBarLayout.marginHeight = 0;
        secondBarLayout.horizontalSpacing = 0;

        secondBarComposite.setLayout(secondBarLayout);

        GridData secondBarGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        secondBarGridData.heightHint = 25;

        secondBarComposite.setLayoutData(secondBarGridData);

        timeLabel = new CLabel(secondBarComposite, SWT.NONE);

        GridData timeLabelGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);

        timeLabel.setLayoutData(timeLabelGridData);
        // Placeholder text until posChange writes the first position.
        timeLabel.setText("0.00:00/0.00:00"); //$NON-NLS-1$

        Button stopButton = new Button(secondBarComposite, SWT.NONE);
        stopButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                stop();
            }
        });
        stopButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/Stop.gif")); //$NON-NLS-1$
        stopButton.setToolTipText(Messages.PlayerView_StopButton_ToolTipText);

        // A blank label with a fixed width of 5 pixels, used as spacing between button groups.
        Label secondSepLabel1 = new Label(secondBarComposite, SWT.NONE);
        GridData secondSepLabel1GridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        secondSepLabel1GridData.widthHint = 5;

        secondSepLabel1.setLayoutData(secondSepLabel1GridData);

        playOrPauseButton = new Button(secondBarComposite, SWT.NONE);
        playOrPauseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                playOrPause();
            }
        });
        playOrPauseButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/Play.gif")); //$NON-NLS-1$
        playOrPauseButton.setToolTipText(Messages.PlayerView_PlayOrPauseButton_ToolTipText);

        Button prevFragButton = new Button(secondBarComposite, SWT.NONE);
        prevFragButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                preFragment();
            }
        });

        prevFragButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/PreFrag.gif")); //$NON-NLS-1$
        prevFragButton.setToolTipText(Messages.PlayerView_PreFragButton_ToolTipText);

        Button curFragButton = new Button(secondBarComposite, SWT.NONE);
        curFragButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                curFragment();
            }
        });
        curFragButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/CurFrag.gif")); //$NON-NLS-1$
        curFragButton.setToolTipText(Messages.PlayerView_CurFragButton_ToolTipText);

        Button nextFragButton = new Button(secondBarComposite, SWT.NONE);
        nextFragButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                nextFragment();
            }
        });
        nextFragButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/NextFrag.gif")); //$NON-NLS-1$
        nextFragButton.setToolTipText(Messages.PlayerView_NextFragButton_ToolTipText);

        Label secondSepLabel2 = new Label(secondBarComposite, SWT.NONE);
        GridData secondSepLabel2GridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        secondSepLabel2GridData.widthHint = 5;

        secondSepLabel2.setLayoutData(secondSepLabel2GridData);

        // Each click sets the A point or the B point in turn; see abSet.
        abSetButton = new Button(secondBarComposite, SWT.NONE);
        abSetButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                abSet();
            }
        });
        abSetButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/APoint.gif")); //$NON-NLS-1$
        abSetButton.setToolTipText(Messages.PlayerView_AbSetButton_ToolTipText);

        Button abRepeatButton = new Button(secondBarComposite, SWT.NONE);
        abRepeatButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                abRepeat();
            }
        });
        abRepeatButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/AbPlay.gif")); //$NON-NLS-1$
        abRepeatButton.setToolTipText(Messages.PlayerView_AbRepeatButton_ToolTipText);

        Button wordKnownButton = new Button(secondBarComposite, SWT.NONE);
        wordKnownButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                wordKnown();
            }
        });
        wordKnownButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/WordKnown.gif")); //$NON-NLS-1$
        wordKnownButton.setToolTipText(Messages.PlayerView_WordKnownButton_ToolTipText);

        Button wordNextButton = new Button(secondBarComposite, SWT.NONE);
        wordNextButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                wordSkip();
            }
        });
        wordNextButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/Next.gif")); //$NON-NLS-1$
        wordNextButton.setToolTipText(Messages.PlayerView_WordNextButton_ToolTipText);

        // Read-only list of voices. A choice goes straight to the director, and the viewer's
        // selection listener in initDataBinding stores it in the user.
        targetVoiceComboViewer = new ComboViewer(secondBarComposite, SWT.READ_ONLY);
        Combo targetVoiceCombo = targetVoiceComboViewer.getCombo();
        targetVoiceCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (director != null) {
                    director.setTargetVoice((String) ((StructuredSelection) targetVoiceComboViewer
                            .getSelection()).getFirstElement());
                }
            }
        });

        GridData targetVoiceGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        targetVoiceGridData.widthHint = 40;

        targetVoiceCombo.setLayoutData(targetVoiceGridData);
        targetVoiceCombo.setToolTipText(Messages.PlayerView_TargetVoiceCombo_ToolTipText);

        // Same 1 to 7 scale as the rate slider. Its value is sent to the director as a string and
        // bound to the user's targetRate.
        targetRateScale = new Scale(secondBarComposite, SWT.NONE);
        targetRateScale.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (director != null) {
                    director.setTargetRate(String.valueOf(targetRateScale.getSelection()));
                }
            }
        });
        targetRateScale.setPageIncrement(1);
        targetRateScale.setMaximum(7);
        targetRateScale.setMinimum(1);
        targetRateScale.setSelection(4);

        GridData targetRateGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        targetRateGridData.heightHint = 25;
        targetRateGridData.widthHint = 80;

        targetRateScale.setLayoutData(targetRateGridData);
        targetRateScale.setToolTipText(Messages.PlayerView_TargetRateScale_ToolTipText);

        // -------Control Panel - Third Bar

        Composite thirdBarComposite = new Composite(controlComposite, SWT.NONE);

        GridLayout thirdBarLayout = new GridLayout(13, false);
        thirdBarLayout.horizontalSpacing = 0;
        thirdBarLayout.marginHeight = 0;
        thirdBarLayout.marginWidth = 0;
        thirdBarLayout.verticalSpacing = 0;
        thirdBarComposite.setLayout(thirdBarLayout);

        GridData thirdBarGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        thirdBarGridData.heightHint = 25;

        thirdBarComposite.setLayoutData(thirdBarGridData);

        // Pauses playback with auto-pause set and opens the modal mode editor. It then reloads the
        // model and combo, reselects the previously chosen mode by id or else the first entry, and
        // resends the mode to the director when modes are enabled.
        Button modeEditButton = new Button(thirdBarComposite, SWT.NONE);
        modeEditButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (director != null) {
                    segPlayStop();
                    director.pause(IDirector.PAUSE_NORMAL);
                    director.setAutoPause(true);
                }

                // -1 stands for "no previous selection".
                int oldId = -1;

                Object o = ((StructuredSelection) modeComboViewer.getSelection()).getFirstElement();

                if (o != null) {
                    RunMode oldMode = (RunMode) o;

                    oldId = oldMode.getModeId();
                }

                RunModeEditDialog modeEditDlg = new RunModeEditDialog(Display.getDefault()
                        .getActiveShell());
                modeEditDlg.setBlockOnOpen(true);
                modeEditDlg.open();

                // The model is reloaded and the combo refreshed so the combo shows the modes as
                // they are after the dialog, before the old selection is restored.
                runModeModel.refresh();

                modeComboViewer.refresh();

                RunMode mode = runModeModel.findMode(oldId);

                // If the old mode no longer exists, the first entry is chosen. Exceptions while
                // selecting are ignored, and the combo keeps whatever selection it has.
                try {
                    if (mode != null) {
                        modeComboViewer.setSelection(new StructuredSelection(mode), true);
                    } else {
                        modeComboViewer.setSelection(
                                new StructuredSelection(modeComboViewer.getElementAt(0)), true);
                    }
                } catch (Exception e2) {
                }

                if (user.getModeEnable()) {
                    if (director != null) {
                        director.setRunMode((RunMode) ((StructuredSelection) modeComboViewer
                                .getSelection()).getFirstElement());
                    }
                }
            }
        });
        modeEditButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/Edit.gif")); //$NON-NLS-1$
        modeEditButton.setToolTipText(Messages.PlayerView_ModeEditButton_ToolTipText);

        modeComboViewer = new ComboViewer(thirdBarComposite, SWT.READ_ONLY);

        Combo modeCombo = modeComboViewer.getCombo();

        GridData modesGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        modesGridData.widthHint = 60;

        modeCombo.setLayoutData(modesGridData);
        // Selection changes reach the director only when modes are enabled, and segment features
        // end first. The viewer listener separately stores curMode and the user's mode id on every
        // change.
        modeCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                if (user.getModeEnable()) {
                    if (director != null) {
                        segPlayStop();
                        director.setRunMode((RunMode) ((StructuredSelection) modeComboViewer
                                .getSelection()).getFirstElement());
                    }
                }
            }
        });
        modeCombo.setToolTipText(Messages.PlayerView_ModeCombo_ToolTipText);

        // Turning the toggle on sends the selected mode to the director, and turning it off sends
        // null. Either way segment features end first and the icon follows. The toggle is also
        // bound to the user's modeEnable.
        modeToggleButton = new Button(thirdBarComposite, SWT.TOGGLE);
        modeToggleButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean sel = modeToggleButton.getSelection();
                if (sel) {
                    if (director != null) {
                        segPlayStop();
                        director.setRunMode((RunMode) ((StructuredSelection) modeComboViewer
                                .getSelection()).getFirstElement());
                    }

                    setModeState(true);
                }
                if (!sel) {
                    if (director != null) {
                        segPlayStop();
                        director.setRunMode(null);
                    }

                    setModeState(false);
                }
            }
        });
        modeToggleButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/ModeOn.gif")); //$NON-NLS-1$
        modeToggleButton.setToolTipText(Messages.PlayerView_ModeToggleButton_ToolTipText);

        // Forwards the toggle to setStepEnable and updates the icon; the toggle is also bound to
        // the user's stepEnable.
        stepToggleButton = new Button(thirdBarComposite, SWT.TOGGLE);
        stepToggleButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                boolean sel = stepToggleButton.getSelection();

                if (director != null) {
                    director.setStepEnable(sel);
                }

                setStepState(sel);
            }
        });
        stepToggleButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/StepOn.gif")); //$NON-NLS-1$
        stepToggleButton.setToolTipText(Messages.PlayerView_StepToggleButton_ToolTipText);

        Label thirdSepLabel1 = new Label(thirdBarComposite, SWT.NONE);

        // This spacer grabs the spare width, pushing the extra button and everything after it to
        // the right end of the bar.
        GridData thirdSepLabel1GridData = new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1);

        thirdSepLabel1.setLayoutData(thirdSepLabel1GridData);

        Button extraButton = new Button(thirdBarComposite, SWT.NONE);

        // The same menu serves as the button's context menu and also pops up on a normal click, at
        // the event point converted to display coordinates.
        final Menu extraMenu = createMenu(extraButton);

        extraButton.setMenu(extraMenu);

        extraButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                Point pos = extraButton.toDisplay(e.x, e.y);
                extraMenu.setLocation(pos.x, pos.y);
                extraMenu.setVisible(true);
            }
        });
        extraButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/Extra.gif")); //$NON-NLS-1$
        extraButton.setToolTipText(Messages.PlayerView_ExtraButton_ToolTipText);

        Label thirdSepLabel2 = new Label(thirdBarComposite, SWT.NONE);
        GridData thirdSepLabel2GridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        thirdSepLabel2GridData.widthHint = 5;

        thirdSepLabel2.setLayoutData(thirdSepLabel2GridData);

        originPlayButton = new Button(thirdBarComposite, SWT.NONE);
        originPlayButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                originPlay();
            }
        });
        originPlayButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/OriginPlay.gif")); //$NON-NLS-1$
        originPlayButton.setToolTipText(Messages.PlayerView_OrginPlayButton_ToolTipText);

        recButton = new Button(thirdBarComposite, SWT.NONE);
        recButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                rec();
            }
        });
        recButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/Rec.gif")); //$NON-NLS-1$

        recButton.setToolTipText(Messages.PlayerView_RecButton_ToolTipText);

        recPlayButton = new Button(thirdBarComposite, SWT.NONE);
        recPlayButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                recPlay();
            }
        });
        recPlayButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/RecPlay.gif")); //$NON-NLS-1$
        recPlayButton.setToolTipText(Messages.PlayerView_RecPlayButton_ToolTipText);

        compareButton = new Button(thirdBarComposite, SWT.NONE);
        compareButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                compare();
            }
        });
        compareButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                "icons/full/etool16/Compare.gif")); //$NON-NLS-1$

        compareButton.setToolTipText(Messages.PlayerView_CompareButton_ToolTipText);

        baseVoiceComboViewer = new ComboViewer(thirdBarComposite, SWT.READ_ONLY);
        Combo baseVoiceCombo = baseVoiceComboViewer.getCombo();
        baseVoiceCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (director != null) {
                    director.setBaseVoice((String) ((StructuredSelection) baseVoiceComboViewer
                            .getSelection()).getFirstElement());
                }
            }
        });

        GridData baseVoiceGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        baseVoiceGridData.widthHint = 40;

        baseVoiceCombo.setLayoutData(baseVoiceGridData);
        baseVoiceCombo.setToolTipText(Messages.PlayerView_BaseVoiceCombo_ToolTipText);

        baseRateScale = new Scale(thirdBarComposite, SWT.NONE);
        baseRateScale.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                if (director != null) {
                    director.setBaseRate(String.valueOf(baseRateScale.getSelection()));
                }
            }
        });

        baseRateScale.setMaximum(7);
        baseRateScale.setMinimum(1);
        baseRateScale.setSelection(4);
        baseRateScale.setPageIncrement(1);

        GridData baseRateGridData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
        baseRateGridData.widthHint = 80;
        baseRateGridData.heightHint = 25;

        baseRateScale.setLayoutData(baseRateGridData);
        baseRateScale.setToolTipText(Messages.PlayerView_BaseRateScale_ToolTipText);

        // ---------------frequency table
        Composite freqComposite = new Composite(controlSashForm, SWT.NONE);
        // The frequency area is disabled, has zero size hints and gets weight 0 below, so it takes
        // no room.
        freqComposite.setEnabled(false);

        GridLayout freqGridLayout = new GridLayout(2, false);
        freqGridLayout.verticalSpacing = 0;
        freqGridLayout.marginWidth = 0;
        freqGridLayout.marginHeight = 0;
        freqGridLayout.horizontalSpacing = 0;
        freqComposite.setLayout(freqGridLayout);

        TableViewer freqTableViewer = new TableViewer(freqComposite, SWT.BORDER | SWT.FULL_SELECTION);

        Table freqTable = freqTableViewer.getTable();

        GridData freqTableGridData = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        freqTableGridData.heightHint = 0;
        freqTableGridData.widthHint = 0;

        freqTable.setLayoutData(freqTableGridData);

        Composite freqControlComposite = new Composite(freqComposite, SWT.NONE);

        GridData freqGridData = new GridData(SWT.CENTER, SWT.FILL, false, false, 1, 1);
        freqGridData.heightHint = 0;
        freqGridData.widthHint = 0;

        freqControlComposite.setLayoutData(freqGridData);

        // Weights of 10 and 0 give the control panel the whole width of the sash.
        controlSashForm.setWeights(new int[] { 10, 0 });

        int avVol = user.getVolume();
        int ttsVol = user.getTtsVolume();

        // Starts the slider from the stored volumes; getVolSelecton undoes the split that the
        // slider handler applies.
        int selection = getVolSelecton(avVol, ttsVol);

        volumeScale.setSelection(selection);
        // Context menu on the volume slider with one item, which opens VolumeAdjustDialog. After
        // the dialog closes, the slider value is split again using the user's possibly changed
        // ttsVolume. The result goes to the director, the volume broadcast and the user, with the
        // same formulas as the slider handler.
        final Menu volumeMenu = new Menu(volumeScale);
        volumeScale.setMenu(volumeMenu);
        final MenuItem volumeMenuItem = new MenuItem(volumeMenu, SWT.NONE);
        volumeMenuItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                VolumeAdjustDialog volDialog = new VolumeAdjustDialog(Display.getDefault()
                        .getActiveShell());
                
                volDialog.open();
                
                int selection = volumeScale.getSelection();

                int ttsVolume = user.getTtsVolume();

                if (ttsVolume > 100) {
                    int anotherSelection = (int) (selection * 100.0 / ttsVolume);

                    if (director != null) {
                        director.setVolume(anotherSelection, selection);
                    }

                    volumeChangeProvider.fireVolumeChange(anotherSelection);

                    user.setVolume(anotherSelection);
                } else {
                    int anotherSelection = (int) (selection * ttsVolume / 100.0);

                    if (director != null) {
                        director.setVolume(selection, anotherSelection);
                    }

                    volumeChangeProvider.fireVolumeChange(selection);

                    user.setVolume(selection);
                }
            }
        });

        volumeMenuItem.setText(Messages.PlayerView_VolumeMenuItem_Text);

        // Binding comes after all widgets exist. createActions must run before initializeToolBar,
        // which adds subOverlayAction to the toolbar.
        initDataBinding();
        createActions();
        initializeToolBar();
        initializeMenu();
    }

    /**
     * Initialize the data binding support.
     * 
     * @return the binding Context
     * 
     */
    @SuppressWarnings("unused") //$NON-NLS-1$
    protected DataBindingContext initDataBinding() {
        // Bindings live in the display's realm, so updates between widgets and the user bean
        // happen on the UI thread.
        bindingContext = new DataBindingContext(SWTObservables.getRealm(Display.getDefault()));

        // With default strategies, each bindValue first copies the user's property into the widget
        // and then keeps both sides in step.
        bindingContext.bindValue(SWTObservables.observeSelection(avRateScale), BeansObservables
                .observeValue(user, "avRate")); //$NON-NLS-1$
        bindingContext.bindValue(SWTObservables.observeSelection(muteButton), BeansObservables
                .observeValue(user, "mute")); //$NON-NLS-1$

        // After the mute binding, the user's mute value is read back so the icon and muteState
        // match it.
        muteState = user.getMute();

        setMuteState(muteState);

        voicesObsList = BeansObservables.observeList(voiceModel, "voices");
        targetVoiceComboViewer.setContentProvider(new ObservableListContentProvider());
        targetVoiceComboViewer.setInput(voicesObsList);
        // Every non-empty selection in the target voice combo is written to the user.
        targetVoiceComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection sel = (StructuredSelection) event.getSelection();

                if (sel.getFirstElement() != null) {
                    String voice = (String) sel.getFirstElement();

                    user.setTargetVoice(voice);
                }
            }
        });

        String paramTargetVoice = user.getTargetVoice();

        // Restores the user's target voice, or picks the first voice if none is stored. Any
        // exception is swallowed, leaving the combo as it is.
        try {
            if (paramTargetVoice != null && paramTargetVoice.length() > 0) {
                targetVoiceComboViewer.setSelection(new StructuredSelection(paramTargetVoice), true);
            } else {
                targetVoiceComboViewer.setSelection(new StructuredSelection(targetVoiceComboViewer
                        .getElementAt(0)), true);
            }
        } catch (Exception e1) {
        }

        bindingContext.bindValue(SWTObservables.observeSelection(targetRateScale), BeansObservables
                .observeValue(user, "targetRate")); //$NON-NLS-1$

        runModesObsList = BeansObservables.observeList(runModeModel, "modes");
        modeComboViewer.setContentProvider(new ObservableListContentProvider());
        modeComboViewer.setInput(runModesObsList);
        // Keeps curMode and the user's mode id in step with the combo. The setSelection call below
        // fires this listener, so curMode is set before any director arrives.
        modeComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection sel = (StructuredSelection) event.getSelection();

                if (sel.getFirstElement() != null) {
                    curMode = (RunMode) sel.getFirstElement();

                    user.setCurMode(curMode.getModeId());
                }
            }
        });

        // Looks up the stored mode id; if no mode has it, the first mode is chosen.
        RunMode paramRunMode = runModeModel.findMode(user.getCurMode());

        try {
            if (paramRunMode != null) {
                modeComboViewer.setSelection(new StructuredSelection(paramRunMode), true);
            } else {
                modeComboViewer.setSelection(new StructuredSelection(modeComboViewer
                        .getElementAt(0)), true);
            }
        } catch (Exception e1) {
        }

        bindingContext.bindValue(SWTObservables.observeSelection(modeToggleButton),
                BeansObservables.observeValue(user, "modeEnable")); //$NON-NLS-1$

        // After binding, the user's flag is read back so modeState and the icon match it;
        // stepState below works the same way.
        modeState = user.getModeEnable();

        setModeState(modeState);

        bindingContext.bindValue(SWTObservables.observeSelection(stepToggleButton),
                BeansObservables.observeValue(user, "stepEnable")); //$NON-NLS-1$

        stepState = user.getStepEnable();

        setStepState(stepState);

        // Uses the same observable voice list as the target combo, and restores the base voice the
        // same way.
        baseVoiceComboViewer.setContentProvider(new ObservableListContentProvider());
        baseVoiceComboViewer.setInput(voicesObsList);
        baseVoiceComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                StructuredSelection sel = (StructuredSelection) event.getSelection();

                if (sel.getFirstElement() != null) {
                    String voice = (String) sel.getFirstElement();

                    user.setBaseVoice(voice);
                }
            }
        });

        String paramBaseVoice = user.getBaseVoice();

        try {
            if (paramBaseVoice != null && paramBaseVoice.length() > 0) {
                baseVoiceComboViewer.setSelection(new StructuredSelection(paramBaseVoice), true);
            } else {
                baseVoiceComboViewer.setSelection(new StructuredSelection(baseVoiceComboViewer
                        .getElementAt(0)), true);
            }
        } catch (Exception e1) {
        }

        bindingContext.bindValue(SWTObservables.observeSelection(baseRateScale), BeansObservables
                .observeValue(user, "baseRate")); //$NON-NLS-1$
        return bindingContext;
    }

    /**
     * Create the actions.
     */
    private void createActions() {
        // Create the actions
        {
            // Toggles the subtitle overlay. It does nothing unless a director is present whose
            // player has video. The first call builds the borderless shell and places it; later
            // calls only flip its visibility.
            subOverlayAction = new Action("") { //$NON-NLS-1$
                @Override
                public void run() {
                    if (director == null) {
                        return;
                    }

                    IPlayer player = director.getPlayer();
                    
                    if (player == null) {
                        return;
                    }

                    IBasicVideo basicVideo = player.getBasicVideo();

                    if (basicVideo == null) {
                        return;
                    }

                    if (overlayShell == null) {
                        // 用无边框shell作为字幕浮窗
                        overlayShell = new Shell(Display.getDefault(), SWT.NO_TRIM);
                        // Native reparenting into videoComposite makes the shell float over the
                        // video inside the view. From here on, the code passes videoComposite
                        // coordinates to setBounds and converts getBounds results with toControl.
                        OS.SetParent(overlayShell.handle, videoComposite.handle);
                        overlayShell.setBackground(ResourceManager.getColor(SWT.COLOR_BLACK));
                        overlayShell.setForeground(ResourceManager.getColor(SWT.COLOR_BLACK));

                        // Shows a resize or move cursor for the part under the pointer. While the
                        // left button is held, it resizes or moves the shell within the video
                        // rectangle, ignores any step that would break the limits, and then
                        // records the new fractions.
                        overlayShell.addMouseMoveListener(new MouseMoveListener() {
                            public void mouseMove(MouseEvent e) {
                                Rectangle shellBounds = overlayShell.getBounds();

                                Display display = Display.getDefault();

                                // The checks run left, top, right, bottom, so in a corner the
                                // first matching edge wins. mouseDown uses the same order, so the
                                // cursor matches the drag that follows.
                                if (e.x <= boderSize) {
                                    overlayShell.setCursor(display
                                            .getSystemCursor(SWT.CURSOR_SIZEW));
                                } else if (e.y <= boderSize) {
                                    overlayShell.setCursor(display
                                            .getSystemCursor(SWT.CURSOR_SIZEN));
                                } else if (shellBounds.width - e.x <= boderSize) {
                                    overlayShell.setCursor(display
                                            .getSystemCursor(SWT.CURSOR_SIZEE));
                                } else if (shellBounds.height - e.y <= boderSize) {
                                    overlayShell.setCursor(display
                                            .getSystemCursor(SWT.CURSOR_SIZES));
                                } else {
                                    overlayShell.setCursor(display
                                            .getSystemCursor(SWT.CURSOR_SIZEALL));
                                }

                                if ((e.stateMask & SWT.BUTTON1) != 0) {
                                    Rectangle videoRect = getVideoRect();
                                    Point mouseDisplayPoint = overlayShell.toDisplay(e.x, e.y);
                                    Point mouseVideoPoint = videoComposite.toControl(
                                            mouseDisplayPoint.x, mouseDisplayPoint.y);

                                    // 检查鼠标是否超出视频区域，即视频背景区域包括双宽度黑边，在黑边中的位置不调整
                                    if (!videoRect.contains(mouseVideoPoint)) {
                                        return;
                                    }

                                    Point shellVideoPoint = videoComposite.toControl(
                                            shellBounds.x, shellBounds.y);

                                    // Left edge: it follows the pointer minus the press offset
                                    // while the right edge stays at oppPoint.x. Example:
                                    // oppPoint.x 300, pointer at 105 and leftSide 2 give x 103 and
                                    // width 197.
                                    if (leftSel) {
                                        int x = mouseVideoPoint.x - leftSide;

                                        // 防止最左边超出视频黑边
                                        if (x < videoRect.x) {
                                            return;
                                        }

                                        // 防止浮窗右边过小，变成一条线
                                        if (x > oppPoint.x - overlayMinX) {
                                            return;
                                        }

                                        int w = oppPoint.x - x;

                                        overlayShell.setBounds(x, shellVideoPoint.y, w,
                                                shellBounds.height);
                                    } else if (topSel) {
                                        // Top edge: the same as the left edge, vertically, with
                                        // oppPoint.y held fixed.
                                        int y = mouseVideoPoint.y - topSide;

                                        // 防止最上边超出视频黑边
                                        if (y < videoRect.y) {
                                            return;
                                        }

                                        // 防止浮窗底边过小，变成一条线
                                        if (y > oppPoint.y - overlayMinY) {
                                            return;
                                        }

                                        int h = oppPoint.y - y;

                                        overlayShell.setBounds(shellVideoPoint.x, y,
                                                shellBounds.width, h);
                                    } else if (rightSel) {
                                        // Right edge: the new width is the pointer's x inside the
                                        // shell plus the press offset, so e.x 250 with rightSide 1
                                        // gives 251. Widths above the video width or below
                                        // overlayMinX are ignored.
                                        int w = e.x + rightSide;

                                        // 防止调到视频区域之外
                                        if (w > videoRect.width) {
                                            return;
                                        }

                                        // 防止浮窗宽度比overlayMinX小
                                        if (w < overlayMinX) {
                                            return;
                                        }

                                        overlayShell.setBounds(shellVideoPoint.x,
                                                shellVideoPoint.y, w, shellBounds.height);
                                    } else if (bottomSel) {
                                        // Bottom edge: the same as the right edge, vertically,
                                        // checked against the video height and overlayMinY.
                                        int h = e.y + bottomSide;

                                        // 防止底边大于视频高度
                                        if (h > videoRect.height) {
                                            return;
                                        }

                                        // 防止底边小于最小高度
                                        if (h < overlayMinY) {
                                            return;
                                        }

                                        overlayShell.setBounds(shellVideoPoint.x,
                                                shellVideoPoint.y, shellBounds.width, h);
                                    } else {
                                        // Move: the new corner is the pointer minus the press
                                        // offset. A step that would put any edge outside the video
                                        // rectangle is ignored, so the shell stops at the border.
                                        int x = mouseVideoPoint.x - centralX;
                                        int y = mouseVideoPoint.y - centralY;

                                        // 防止超出左边
                                        if (x < videoRect.x) {
                                            return;
                                        }

                                        // 防止超出右边
                                        if (x > videoRect.x + videoRect.width - shellBounds.width) {
                                            return;
                                        }

                                        // 防止超出上边
                                        if (y < videoRect.y) {
                                            return;
                                        }

                                        // 防止超出下边
                                        if (y > videoRect.y + videoRect.height - shellBounds.height) {
                                            return;
                                        }

                                        overlayShell.setLocation(x, y);
                                    }

                                    // The fractions are recomputed from the bounds the shell
                                    // actually took, so adjustOverlayPos restores this placement
                                    // after the next resize.
                                    overlayShell.redraw();

                                    Rectangle rect = overlayShell.getBounds();

                                    Point leftTop = videoComposite.toControl(rect.x, rect.y);

                                    Rectangle overlayClient = new Rectangle(leftTop.x, leftTop.y,
                                            rect.width, rect.height);

                                    setOverlayPos(videoRect, overlayClient);
                                }
                            }
                        });

                        overlayShell.addMouseListener(new MouseAdapter() {

                            @Override
                            public void mouseDown(MouseEvent e) {
                                // A left press picks the drag mode by where it lands, in the same
                                // order as the cursor checks, and stores the offset from that
                                // edge. Left and top drags also store the opposite edge, which
                                // stays fixed. A press in the body only stores centralX and
                                // centralY.
                                if (e.button == 1) {
                                    Rectangle rect = overlayShell.getBounds();

                                    Point shellVideoPoint = videoComposite.toControl(rect.x,
                                            rect.y);

                                    if (e.x <= boderSize) {
                                        leftSel = true;
                                        leftSide = e.x;

                                        oppPoint.x = shellVideoPoint.x + rect.width;
                                    } else if (e.y <= boderSize) {
                                        topSel = true;
                                        topSide = e.y;

                                        oppPoint.y = shellVideoPoint.y + rect.height;
                                    } else if (rect.width - e.x <= boderSize) {
                                        rightSel = true;
                                        rightSide = rect.width - e.x;
                                    } else if (rect.height - e.y <= boderSize) {
                                        bottomSel = true;
                                        bottomSide = rect.height - e.y;
                                    } else {
                                        centralX = e.x;
                                        centralY = e.y;
                                    }
                                }
                            }

                            // Clearing the edge flags makes the next drag a move, unless a press
                            // on an edge sets one of them again.
                            public void mouseUp(MouseEvent e) {
                                leftSel = false;
                                topSel = false;
                                rightSel = false;
                                bottomSel = false;
                            }
                        });

                        // The native minimum size matches the limits that the drag code enforces.
                        overlayShell.setMinimumSize(overlayMinX, overlayMinY);

                        Rectangle vRc = getVideoRect();

                        // Default placement runs from 1/8 to 7/8 of the video width and from 16/20
                        // to 19/20 of its height. Example: a video rectangle of (0, 75, 800, 450)
                        // gives (100, 435, 600, 67).
                        int x = vRc.x + (int) (vRc.width / 8d);
                        int y = vRc.y + (int) (vRc.height * 16 / 20d);
                        int w = (int) (vRc.width * 6 / 8d);
                        int h = (int) (vRc.height * 3 / 20d);
                        overlayShell.setBounds(x, y, w, h);

                        Rectangle overlayRect = new Rectangle(x, y, w, h);

                        setOverlayPos(vRc, overlayRect);

                        overlayShell.setVisible(true);
                        overlayShell.layout();
                        overlayShell.open();

                        // Starts as hidden, so the toggle just below shows the shell and sets the
                        // flag to true.
                        overlay = false;
                    }

                    // Each run flips visibility; the shell itself survives until stop or
                    // initDirector closes it.
                    overlayShell.setVisible(!overlay);

                    overlay = !overlay;
                }
            };
            
            subOverlayAction.setImageDescriptor(ResourceManager.getPluginImageDescriptor(
                    "com.zentetor.ui.rcp", "icons/full/etool16/Overlay.gif"));
            subOverlayAction.setToolTipText(Messages.PlayerView_SubOverlayAction_ToolTipText);
        }
    }

    /**
     * Initialize the toolbar.
     */
    private void initializeToolBar() {
        // This toolbar button is the only place the overlay action is added.
        IToolBarManager toolbarManager = getViewSite().getActionBars().getToolBarManager();

        toolbarManager.add(subOverlayAction);
    }

    /**
     * Initialize the menu.
     */
    private void initializeMenu() {
    }

    @Override
    public void setFocus() {
    }

    @Override
    public void dispose() {
        // Stops listening for volume first, then tears down the director. Exceptions from stop are
        // ignored, so super.dispose always runs.
        volumeChangeProvider.removeVolumeChangeListener(this);

        try {
            stop();
        } catch (Exception e) {
        }

        super.dispose();
    }

    /**
     * Video composite whose native handle the player draws into.
     */
    public Composite getVideoWindow() {
        return videoComposite;
    }

    /**
     * Passing null only clears the reference. It neither stops nor unregisters the previous
     * director; openFile does that by calling stop first.
     */
    public void setDirector(IDirector direct) {
        director = direct;

        if (director != null) {
            initDirector(director);
        }
    }

    /**
     * Works on the director field set by setDirector rather than on its parameter. It closes any
     * overlay left from earlier video and pushes every stored user setting, the synthesizer and
     * the split volume to the director, then calls init. After that it registers this view for
     * position, state and segment-play events and reads the duration and aspect ratio from the
     * player.
     */
    public void initDirector(IDirector direct) {
        if (overlayShell != null) {
            overlayShell.close();

            overlayShell = null;
        }

        director.setUser(user);

        // The run mode is curMode only when modes are enabled; null switches the director's mode
        // off.
        boolean modeEnable = user.getModeEnable();
        if (modeEnable) {
            director.setRunMode(curMode);
        } else {
            director.setRunMode(null);
        }

        boolean stepEnable = user.getStepEnable();
        if (stepEnable) {
            director.setStepEnable(true);
        } else {
            director.setStepEnable(false);
        }

        director.setAvRate(user.getAvRate());
        director.setTargetRate(user.getTargetRate());
        director.setTargetVoice(user.getTargetVoice());
        director.setBaseRate(user.getBaseRate());
        director.setBaseVoice(user.getBaseVoice());
        director.setSynthesizer(ZentetorPlugin.getDefault().getSynthesizerManager()
                .createSynthesizer("LocalAvSynthesizer")); //$NON-NLS-1$

        int volume = user.getVolume();

        int ttsVolume = user.getTtsVolume();

        // Same split as in createRecPlayer. The media share is broadcast so that listeners, such
        // as this view's recording playback, match it.
        Point vol = getRealVol(volume, ttsVolume);

        director.setVolume(vol.x, vol.y);

        volumeChangeProvider.fireVolumeChange(vol.x);

        director.setMute(user.getMute());

        director.init();

        // Listener registration follows init; stop removes the same three listeners.
        director.getPosChangeProvider().addPosChangeListener(this);
        director.getStateChangeProvider().addStateChangeListener(this);
        director.getSegPlayStateChangeProvider().addStateChangeListener(this);

        IPlayer player = director.getPlayer();

        if (player != null) {
            IMediaSeeking mediaSeeking = player.getMediaSeeking();

            if (mediaSeeking != null) {
                avLength = (int) mediaSeeking.getDuration();

                avLengthStr = TimeUtils.getHMmSS(avLength);
            }

            IBasicVideo basicVideo = player.getBasicVideo();

            try {
                if (basicVideo != null) {
                    // Width over height as a float. Exceptions from the video interface are
                    // swallowed, and the earlier ratio stays.
                    avRatio = (float) basicVideo.getVideoWidth() / basicVideo.getVideoHeight();
                }
            } catch (Exception e) {

            }
        }

        // Shows the pause icon and resets origin play, in line with openFile starting the director
        // right after this.
        setPlayState(true);
        setOriginPlayState(0);
    }

    /**
     * Runs on every move or resize of the video composite and once after a file opens. The browser
     * always fills the client area. With a video window present, the video is drawn into the
     * aspect-correct rectangle from getVideoRect, the window covers the client area, and the
     * overlay is rescaled.
     */
    public void moveVideoAndBackground() {
        if (videoComposite != null) {
            Rectangle rect = videoComposite.getClientArea();

            videoBrowser.setSize(rect.width, rect.height);
        }

        if (director != null) {
            IPlayer player = director.getPlayer();

            if (player != null) {
                IVideoWindow videoWindow = player.getVideoWindow();

                if (videoWindow != null) {
                    if (videoComposite != null) {
                        Rectangle rect = videoComposite.getClientArea();

                        IBasicVideo basicVideo = player.getBasicVideo();

                        try {
                            if (basicVideo != null) {
                                Rectangle vRc = getVideoRect();

                                // The destination is the letterboxed rectangle, so the picture
                                // keeps its aspect ratio inside the client area.
                                basicVideo.setDestinationPosition(vRc.x, vRc.y, vRc.width,
                                        vRc.height);
                            }
                        } catch (Exception e) {
                        }

                        videoWindow.putWindowPosition(rect.x, rect.y, rect.width, rect.height);

                        adjustOverlayPos();
                    }
                }
            }
        }
    }

    /**
     * Position callback from the director. asyncExec moves the update onto the display thread,
     * because SWT widgets may only be touched there. The label and slider change only when the
     * formatted text differs, and any exception is dropped.
     */
    public void posChange(final int milli) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    String newText = TimeUtils.getHMmSS(milli) + "/" + avLengthStr; //$NON-NLS-1$
                    String oldText = timeLabel.getText();

                    if (!newText.equals(oldText)) {
                        timeLabel.setText(TimeUtils.getHMmSS(milli) + "/" + avLengthStr); //$NON-NLS-1$

                        // Sets the slider in thousandths: position 90000 of a length of 600000
                        // gives 150.
                        seekScale.setSelection((int) ((milli * 1000d) / avLength));
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * State 1 counts as playing, and 2 or 3 count as not playing. Other values leave the icon
     * unchanged.
     */
    public void stateChange(final int state) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    if (state == 1) {
                        setPlayState(true);
                    }
                    if ((state == 2) || (state == 3)) {
                        setPlayState(false);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Each call is treated as the end of the current segment playback; the state value is not
     * read. Two-phase features start their second phase here and return at once. Recording mode 3
     * replays the segment muted while recording (flag 4 to 5), and compare mode 1 plays the
     * recording over the muted segment (flag 11 to 12). Otherwise each running feature is torn
     * down as in segPlayStop, and curPlayFlag returns to 0.
     */
    public void segPlayStateChange(final int state) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    if (originPlayState == 1) {
                        setOriginPlayState(2);
                    }

                    if (recState == 1) {
                        // rec() created the recorder but did not run it; it starts now, together
                        // with the muted replay.
                        if (curPlayFlag == 4) {
                            director.prepareSegPlay(1);
                            director.setMute(true);
                            rec.getMediaControl().run();
                            director.segPlay();
                            curPlayFlag = 5;

                            return;
                        } else if (rec != null) {
                            rec.getMediaControl().stop();
                            playerManager.destroyPlayer("PlayerViewRec"); //$NON-NLS-1$
                            rec = null;
                        }

                        director.segStop();

                        // Only flags 2 and 5 muted the media, so only they restore the user's mute
                        // state.
                        if ((curPlayFlag == 2) || (curPlayFlag == 5)) {
                            director.setMute(muteState);
                        }

                        setRecState(2);
                    }

                    if (recPlayState == 1) {
                        if (recPlayer != null) {
                            recPlayer.getMediaControl().stop();
                            playerManager.destroyPlayer("PlayerViewRecPlayer"); //$NON-NLS-1$
                            recPlayer = null;
                        }

                        director.segStop();
                        director.setMute(muteState);

                        setRecPlayState(2);
                    }

                    if (compareState == 1) {
                        // The original segment has finished; now the recording plays while the
                        // same segment replays muted.
                        if (curPlayFlag == 11) {
                            director.prepareSegPlay(1);
                            director.setMute(true);
                            recPlayer.getMediaControl().run();
                            director.segPlay();

                            curPlayFlag = 12;

                            return;
                        } else if (recPlayer != null) {
                            recPlayer.getMediaControl().stop();
                            playerManager.destroyPlayer("PlayerViewRecPlayer"); //$NON-NLS-1$
                            recPlayer = null;
                        }

                        director.segStop();

                        // Only the second compare phase muted the media, so only it restores the
                        // user's mute state.
                        if (curPlayFlag == 12) {
                            director.setMute(muteState);
                        }

                        setCompareState(2);
                    }

                    curPlayFlag = 0;
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Splits the stored media volume and ttsVol into the pair passed to director.setVolume. If the
     * speech level ttsVol * avVol / 100 exceeds 100, media is rescaled by 100 / ttsVol and speech
     * is capped at 100. Example: avVol 80 with ttsVol 150 gives 120, so the pair is (53, 100).
     * Otherwise speech gets that level, as the slider splits it: avVol 50 with ttsVol 150 gives
     * (50, 75).
     */
    private Point getRealVol(int avVol, int ttsVol) {
        int tempTtsVol = (int) (ttsVol * avVol / 100.0);
        
        if (tempTtsVol > 100) {
            avVol = (int) (avVol * 100.0 / ttsVol);
            ttsVol = 100;
        } else {
            ttsVol = tempTtsVol;
        }
        
        return new Point(avVol, ttsVol);
    }

    /**
     * Initial slider position from the stored volumes. When ttsVol exceeds 100 the slider is the
     * speech level, so the stored media volume is raised by ttsVol / 100, undoing the slider's
     * split: avVol 40 with ttsVol 200 gives 80. With ttsVol 100 or less, avVol is returned as it
     * is.
     */
    private int getVolSelecton(int avVol, int ttsVol) {
        if (ttsVol > 100) {
            avVol = (int) Math.round(avVol * ttsVol / 100.0);
        }
        return avVol;
    }

    private void setPlayState(boolean state) {
        stateFlag = state;

        if (stateFlag) {
            playOrPauseButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/Pause.gif")); //$NON-NLS-1$
        } else {
            playOrPauseButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/Play.gif")); //$NON-NLS-1$
        }
    }

    /**
     * Ends whatever segment feature is running, without the second phases that segPlayStateChange
     * can start, and resets curPlayFlag. It calls the director whenever a state is 1, so every
     * caller checks that director is set first.
     */
    private void segPlayStop() {
        if (originPlayState == 1) {
            director.segStop();

            setOriginPlayState(2);
        }

        if (recState == 1) {
            if (rec != null) {
                rec.getMediaControl().stop();
                playerManager.destroyPlayer("PlayerViewRec"); //$NON-NLS-1$
                rec = null;
            }

            director.segStop();

            if ((curPlayFlag == 2) || (curPlayFlag == 5)) {
                director.setMute(muteState);
            }

            setRecState(2);
        }

        if (recPlayState == 1) {
            if (recPlayer != null) {
                recPlayer.getMediaControl().stop();
                playerManager.destroyPlayer("PlayerViewRecPlayer"); //$NON-NLS-1$
                recPlayer = null;
            }

            director.segStop();
            director.setMute(muteState);

            setRecPlayState(2);
        }

        if (compareState == 1) {
            if (recPlayer != null) {
                recPlayer.getMediaControl().stop();
                playerManager.destroyPlayer("PlayerViewRecPlayer"); //$NON-NLS-1$
                recPlayer = null;
            }

            director.segStop();

            if (curPlayFlag == 12) {
                director.setMute(muteState);
            }

            setCompareState(2);
        }

        curPlayFlag = 0;
    }

    /**
     * State 1 shows the Stop icon, so the same button ends origin play; any other value restores
     * the play icon. The next three setters follow the same rule.
     */
    private void setOriginPlayState(int state) {
        originPlayState = state;

        if (originPlayState == 1) {
            originPlayButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/Stop.gif")); //$NON-NLS-1$
        } else {
            originPlayButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/OriginPlay.gif")); //$NON-NLS-1$
        }
    }

    private void setRecState(int state) {
        recState = state;

        if (recState == 1) {
            recButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/Stop.gif")); //$NON-NLS-1$
        } else {
            recButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/Rec.gif")); //$NON-NLS-1$
        }
    }

    private void setRecPlayState(int state) {
        recPlayState = state;

        if (recPlayState == 1) {
            recPlayButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/Stop.gif")); //$NON-NLS-1$
        } else {
            recPlayButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/RecPlay.gif")); //$NON-NLS-1$
        }
    }

    private void setCompareState(int state) {
        compareState = state;

        if (compareState == 1) {
            compareButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/Stop.gif")); //$NON-NLS-1$
        } else {
            compareButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/Compare.gif")); //$NON-NLS-1$
        }
    }

    /**
     * True shows the muted icon, false the sound icon.
     */
    private void setMuteState(boolean state) {
        muteState = state;

        if (muteState) {
            muteButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/Mute.gif")); //$NON-NLS-1$
        } else {
            muteButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/Sound.gif")); //$NON-NLS-1$
        }
    }

    /**
     * True shows the A point icon, false the B point icon.
     */
    private void setAbState(boolean state) {
        abState = state;

        if (abState) {
            abSetButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/APoint.gif")); //$NON-NLS-1$
        } else {
            abSetButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/BPoint.gif")); //$NON-NLS-1$
        }
    }

    private void setModeState(boolean state) {
        modeState = state;

        if (modeState) {
            modeToggleButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/ModeOn.gif")); //$NON-NLS-1$
        } else {
            modeToggleButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/ModeOff.gif")); //$NON-NLS-1$
        }
    }

    private void setStepState(boolean state) {
        stepState = state;

        if (stepState) {
            stepToggleButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/StepOn.gif")); //$NON-NLS-1$
        } else {
            stepToggleButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", //$NON-NLS-1$
                    "icons/full/etool16/StepOff.gif")); //$NON-NLS-1$
        }
    }

    /**
     * Tears down the current director. Segment features end, playback is purged only if it is
     * playing, the listeners are removed, and the director is closed and destroyed by id. The
     * window title is reset and the plugin forgets it as the current director. The field and
     * overlay are cleared even when no director was set.
     */
    public void stop() {
        if (director != null) {
            segPlayStop();

            if (stateFlag) {
                director.pause(IDirector.PAUSE_PURGE);
            }

            director.getPosChangeProvider().removePosChangeListener(this);
            director.getStateChangeProvider().removeStateChangeListener(this);
            director.getSegPlayStateChangeProvider().removeStateChangeListener(this);
            director.close();
            ZentetorPlugin.getDefault().getDirectorManager().destroyDirector(director.getId());
            // 把标题复位
            try {
                getViewSite().getWorkbenchWindow().getShell().setText(
                        Messages.PlayerView_Window_Title);
            } catch (Exception e) {
            }

            ZentetorPlugin.getDefault().setCurAvDirector(null);
        }

        director = null;

        if (overlayShell != null) {
            try {
                overlayShell.close();
            } catch (Exception e) {
            }
        }

        overlayShell = null;
    }

    /**
     * Pauses when playing; otherwise ends segment features and resumes. The button icon changes
     * later, through stateChange.
     */
    public void playOrPause() {
        if (director != null) {
            if (stateFlag) {
                director.pause(IDirector.PAUSE_NORMAL);
            } else {
                segPlayStop();
                director.resume();
            }
        }
    }

    /**
     * The fragment moves here and abRepeat end segment features first, then leave navigation to
     * the director.
     */
    public void preFragment() {
        if (director != null) {
            segPlayStop();
            director.preFrag();
        }
    }

    public void curFragment() {
        if (director != null) {

            segPlayStop();
            director.curFrag();
        }
    }

    public void nextFragment() {
        if (director != null) {

            segPlayStop();
            director.nextFrag();
        }
    }

    /**
     * Reads the current player position; any failure leaves -1, and the click is ignored. Clicks
     * alternate between setting A and setting B, and the icon shows which comes next.
     */
    public void abSet() {
        if (director != null) {
            int pos = -1;

            try {
                pos = (int) director.getPlayer().getMediaSeeking().getCurrentPosition();
            } catch (Exception e) {
            }

            if (pos >= 0) {
                if (abState) {
                    director.setAPoint(pos);

                    setAbState(false);
                } else {
                    director.setBPoint(pos);

                    setAbState(true);
                }
            }
        }
    }

    public void abRepeat() {
        if (director != null) {
            segPlayStop();
            director.abRepeat();
        }
    }

    /**
     * wordKnown and wordSkip are passed straight to the director, without ending segment features.
     */
    public void wordKnown() {
        if (director != null) {
            director.wordKnown();
        }
    }

    public void wordSkip() {
        if (director != null) {
            director.wordSkip();
        }
    }

    /**
     * Toggles playback of the current segment. Starting ends any other feature and shows the hint
     * instead when the director's stop flag is set. Stopping just ends the segment. curPlayFlag 1
     * marks origin play as the running feature.
     */
    public void originPlay() {
        if (director != null) {
            if (originPlayState != 1) {
                if (curPlayFlag != 0) {
                    segPlayStop();
                }

                if (director.getStopFlag()) {
                    stopHint();

                    return;
                }

                director.prepareSegPlay(1);
                director.segPlay();

                setOriginPlayState(1);

                curPlayFlag = 1;
            } else {
                director.segStop();

                setOriginPlayState(2);

                curPlayFlag = 0;
            }
        }
    }

    /**
     * Like starting originPlay, but it never toggles: it always ends what is running and replays
     * the current segment.
     */
    public void subPlay() {
        if (director != null) {
            segPlayStop();

            if (director.getStopFlag()) {
                stopHint();

                return;
            }

            director.prepareSegPlay(1);
            director.segPlay();

            setOriginPlayState(1);

            curPlayFlag = 1;
        }
    }

    /**
     * Starts or stops recording the user over the current segment. Starting ends any other feature
     * and respects the stop flag. It then creates the recorder (createRec has already reported a
     * failure) and begins according to recMode, setting curPlayFlag to 2, 3 or 4. Stopping tears
     * the recorder down and restores mute where it was forced.
     */
    public void rec() {
        if (director != null) {
            if (recState != 1) {
                if (curPlayFlag != 0) {
                    segPlayStop();
                }

                if (director.getStopFlag()) {
                    stopHint();

                    return;
                }

                rec = createRec();

                if (rec == null) {
                    return;
                }

                // Mode 1: the media is muted, and the recorder and segment start together.
                if (recMode == 1) {
                    director.prepareSegPlay(1);
                    director.setMute(true);
                    rec.getMediaControl().run();
                    director.segPlay();
                    curPlayFlag = 2;
                }

                // Mode 2: the media stays audible while recording.
                if (recMode == 2) {
                    director.prepareSegPlay(1);
                    rec.getMediaControl().run();
                    director.segPlay();
                    curPlayFlag = 3;
                }

                // Mode 3: only the segment plays now. When it ends, segPlayStateChange starts the
                // recorder on a muted replay.
                if (recMode == 3) {
                    director.prepareSegPlay(1);
                    director.segPlay();
                    curPlayFlag = 4;
                }

                setRecState(1);
            } else {
                if (rec != null) {
                    rec.getMediaControl().stop();
                    playerManager.destroyPlayer("PlayerViewRec"); //$NON-NLS-1$
                    rec = null;
                }

                director.segStop();

                if ((curPlayFlag == 2) || (curPlayFlag == 5)) {
                    director.setMute(muteState);
                }

                curPlayFlag = 0;

                setRecState(2);
            }
        }
    }

    /**
     * Plays the last recording with the media muted over the same segment. A null from
     * createRecPlayer, as when nothing has been recorded yet, leaves everything stopped without a
     * message.
     */
    public void recPlay() {
        if (director != null) {
            if (recPlayState != 1) {
                if (curPlayFlag != 0) {
                    segPlayStop();
                }

                if (director.getStopFlag()) {
                    stopHint();

                    return;
                }

                recPlayer = createRecPlayer();

                if (recPlayer == null) {
                    return;
                }

                director.prepareSegPlay(1);
                director.setMute(true);
                recPlayer.getMediaControl().run();
                director.segPlay();

                curPlayFlag = 8;

                setRecPlayState(1);
            } else {
                if (recPlayer != null) {
                    recPlayer.getMediaControl().stop();
                    playerManager.destroyPlayer("PlayerViewRecPlayer"); //$NON-NLS-1$
                    recPlayer = null;
                }

                director.segStop();
                director.setMute(muteState);

                curPlayFlag = 0;

                setRecPlayState(2);
            }
        }
    }

    /**
     * Compares the recording with the original segment. Mode 1 plays the original alone now (flag
     * 11) and the recording later, from segPlayStateChange. Mode 2 plays both at once with the
     * media audible (flag 13). Stopping restores mute only in the second phase of mode 1 (flag
     * 12), the only case that muted it.
     */
    public void compare() {
        if (director != null) {
            if (compareState != 1) {
                if (curPlayFlag != 0) {
                    segPlayStop();
                }

                if (director.getStopFlag()) {
                    stopHint();

                    return;
                }

                recPlayer = createRecPlayer();

                if (recPlayer == null) {
                    return;
                }

                if (compareMode == 1) {
                    director.prepareSegPlay(1);
                    director.segPlay();

                    curPlayFlag = 11;
                }

                if (compareMode == 2) {
                    director.prepareSegPlay(1);
                    recPlayer.getMediaControl().run();
                    director.segPlay();

                    curPlayFlag = 13;
                }

                setCompareState(1);
            } else {
                if (recPlayer != null) {
                    recPlayer.getMediaControl().stop();
                    playerManager.destroyPlayer("PlayerViewRecPlayer"); //$NON-NLS-1$
                    recPlayer = null;
                }

                director.segStop();

                if (curPlayFlag == 12) {
                    director.setMute(muteState);
                }

                curPlayFlag = 0;

                setCompareState(2);
            }
        }
    }

    /**
     * Returns the largest rectangle with the video's aspect ratio, centred in the client area.
     * With avRatio 16/9, an 800×600 area is narrower, giving w 800, h ≈ 450 and y ≈ 75; a 1000×450
     * area is wider, giving h 450, w ≈ 800 and x ≈ 100. With avRatio 0 the width is 0. A 0×0 area
     * gives a NaN ratio, so neither branch runs and an empty rectangle at 0,0 is returned, as it
     * is on any exception.
     */
    private Rectangle getVideoRect() {
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;
        
        try {
            Rectangle rect = videoComposite.getClientArea();

            float winRatio = (float) rect.width / rect.height;

            // 如果窗口长宽比大于实际的长宽比，即窗口比较宽，则按照比较窄的基准进行计算
            if (winRatio >= avRatio) {
                w = (int) (rect.height * avRatio);
                h = rect.height;

                x = (rect.width - w) / 2;
            }

            // 如果窗口长宽比小于实际的长宽比，即窗口比较窄，则按照比较窄的基准进行计算
            if (winRatio < avRatio) {
                h = (int) (rect.width / avRatio);
                w = rect.width;

                y = (rect.height - h) / 2;
            }
        } catch (Exception e) {
        }

        return new Rectangle(x, y, w, h);
    }

    /**
     * Stores the overlay edges as fractions of the video rectangle. Example: video (0, 75, 800,
     * 450) and overlay (100, 435, 600, 67) give left 0.125, right 0.875, top 0.8 and bottom about
     * 0.949. A zero width or height leaves that pair at 0. Right and bottom are capped at 1, while
     * left and top are not clamped.
     */
    private void setOverlayPos(Rectangle videoRect, Rectangle overlayRect) {
        overLeft = 0;
        overRight = 0;

        if (videoRect.width > 0) {
            overLeft = ((overlayRect.x - videoRect.x) * 1.0) / videoRect.width;
            overRight = ((overlayRect.x - videoRect.x + overlayRect.width) * 1.0) / videoRect.width;
        }

        overTop = 0;
        overBottom = 0;

        if (videoRect.height > 0) {
            overTop = ((overlayRect.y - videoRect.y) * 1.0) / videoRect.height;
            overBottom = ((overlayRect.y - videoRect.y + overlayRect.height) * 1.0) / videoRect.height;
        }

        if (overRight > 1) {
            overRight = 1;
        }

        if (overBottom > 1) {
            overBottom = 1;
        }
    }

    /**
     * Inverse of setOverlayPos against the current video rectangle. With the fractions above, a
     * video rectangle grown to (0, 0, 1000, 562) gives x 125, y 449 and width 750.
     */
    private void adjustOverlayPos() {
        if (overlayShell != null) {
            Rectangle videoRect = getVideoRect();

            int x = (int) (videoRect.x + videoRect.width * overLeft);
            int y = (int) (videoRect.y + videoRect.height * overTop);
            int w = (int) (videoRect.width * (overRight - overLeft));
            int h = (int) (videoRect.height * (overBottom - overTop));

            overlayShell.setBounds(x, y, w, h);
            overlayShell.redraw();
        }
    }

    /**
     * Deletes the previous take, then asks the player manager for a recorder that writes to the
     * recording file. On failure a message is shown and null is returned, which rec treats as
     * nothing to do.
     */
    private IPlayer createRec() {
        IPlayer player = null;

        if (curRecFile.exists()) {
            curRecFile.delete();
        }

        player = playerManager.createPlayer("PlayerViewRec", "REC://", //$NON-NLS-1$ //$NON-NLS-2$
                curRecFileStr, "", 0L); //$NON-NLS-1$

        if (player == null) {
            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                    Messages.PlayerView_RecFailMsgDlg_Title, Messages.PlayerView_RecFailMsgDlg_Message);
        }

        return player;
    }

    /**
     * Opens the recording for playback under the name "PlayerViewRecPlayer". With no recording
     * file, or if creation fails, it returns null without a message. The player's volume starts at
     * the media share from getRealVol, converted by VolumeUtils.getDsVolume.
     */
    private IPlayer createRecPlayer() {
        IPlayer player = null;

        if (curRecFile.exists()) {
            player = playerManager.createPlayer("PlayerViewRecPlayer", //$NON-NLS-1$
                    "FILE://", curRecFileStr, "", 0L); //$NON-NLS-1$ //$NON-NLS-2$

            if (player == null) {
                return null;
            }
        }

        // 还没有录音文件时没有可回放的内容
        if (player == null) {
            return null;
        }

        int volume = user.getVolume();
        int ttsVolume = user.getTtsVolume();

        Point vol = getRealVol(volume, ttsVolume);

        int realVolume = VolumeUtils.getDsVolume(vol.x);

        IBasicAudio audio = player.getBasicAudio();

        if (audio != null) {
            audio.putVolume(realVolume);
        }

        return player;
    }

    /**
     * Applies every broadcast media volume to the recording playback while it exists, converted
     * the same way as in createRecPlayer.
     */
    @Override
    public void volumeChange(int volume) {
        if (recPlayer != null) {
            IBasicAudio audio = recPlayer.getBasicAudio();

            if (audio != null) {
                audio.putVolume(VolumeUtils.getDsVolume(volume));
            }
        }
    }

    /**
     * Shows the notice for the director's stop flag after the current event finishes. The
     * director's infoed flag is held while the modal dialog is open, so a second hint during that
     * time shows nothing. Exceptions are swallowed, including those from a director that is gone
     * by then.
     */
    private void stopHint() {
        try {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean infoed = director.getInfoedFlag();

                        if (!infoed) {
                            director.setInfoedFlag(true);

                            MessageDialog.openInformation(null, Messages.PlayerView_TryMsgDlg_Title,
                                    Messages.PlayerView_TryMsgDlg_Message);

                            director.setInfoedFlag(false);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Replaces whatever is playing with the given file. It ends this view's director, closes any
     * other current director the plugin still holds, and creates a player drawing into
     * videoComposite along with a new director. It then attaches subtitles, sets the window title,
     * installs the director here and starts it. A null or empty name does nothing; a file no
     * player accepts shows a format message and leaves nothing playing.
     */
    private void openFile(String fileName) {
        if (fileName == null) {
            return;
        }

        if (!fileName.equals("")) {
            // The view lets go of its director first, as Stop does: segment features and the
            // recorder end, its listeners leave, and no button reaches a closed director.
            stop();

            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

            // After stop, any director the plugin still records as current is closed and destroyed
            // as well.
            IDirector curAvDirector = ZentetorPlugin.getDefault().getCurAvDirector();

            if (curAvDirector != null) {
                curAvDirector.close();
                ZentetorPlugin.getDefault().getDirectorManager().destroyDirector(
                        curAvDirector.getId());

                // 把标题复位
                try {
                    window.getShell().setText(Messages.PlayerView_Window_Title);
                } catch (Exception e) {
                }

                ZentetorPlugin.getDefault().setCurAvDirector(null);
            }

            IPlayer player = ZentetorPlugin.getDefault().getPlayerManager().createPlayer(
                    "LocalAvPlayer", "FILE://", fileName, "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    videoComposite.handle);

            if (player == null) {
                MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                        Messages.PlayerView_AvFormatMsgDlg_Title, Messages.PlayerView_AvFormatMsgDlg_Message);

                return;
            }

            if (player != null) {
                // This local director shadows the field until setDirector assigns it below.
                IDirector director = ZentetorPlugin.getDefault().getDirectorManager()
                        .createDirector("LocalAvDirector"); //$NON-NLS-1$
                ZentetorPlugin.getDefault().setCurAvDirector(director);

                director.setPlayer(player);

                // 依次查找同名的srt2、lrc2、srt、lrc字幕，找不到则弹出文件对话框
                String subFileName = null;

                String tempExt = null;
                String tempName = ResourceUtils.getFilePathAndName(fileName);

                // Runs exactly once; the loop exists only so that break can end the search at the
                // first existing file.
                for (int i = 0; i < 1; i++) {
                    String tempFullPathSrt2 = tempName + "." + "srt2"; //$NON-NLS-1$ //$NON-NLS-2$

                    File tempFileSrt2 = new File(tempFullPathSrt2);

                    if (tempFileSrt2.exists()) {
                        tempExt = "srt2"; //$NON-NLS-1$

                        break;
                    }

                    String tempFullPathLrc2 = tempName + "." + "lrc2"; //$NON-NLS-1$ //$NON-NLS-2$

                    File tempFileLrc2 = new File(tempFullPathLrc2);

                    if (tempFileLrc2.exists()) {
                        tempExt = "lrc2"; //$NON-NLS-1$

                        break;
                    }

                    String tempFullPathSrt = tempName + "." + "srt"; //$NON-NLS-1$ //$NON-NLS-2$

                    File tempFileSrt = new File(tempFullPathSrt);

                    if (tempFileSrt.exists()) {
                        tempExt = "srt"; //$NON-NLS-1$

                        break;
                    }

                    String tempFullPathLrc = tempName + "." + "lrc"; //$NON-NLS-1$ //$NON-NLS-2$

                    File tempFileLrc = new File(tempFullPathLrc);

                    if (tempFileLrc.exists()) {
                        tempExt = "lrc"; //$NON-NLS-1$

                        break;
                    }
                }

                if (tempExt != null) {
                    subFileName = tempName + "." + tempExt; //$NON-NLS-1$
                }

                // When no subtitle file sits beside the media, the user picks one, starting in the
                // media file's folder. Cancelling leaves subFileName null, and playback goes ahead
                // without subtitles.
                if (subFileName == null) {
                    FileDialog subDlg = new FileDialog(window.getShell(), SWT.OPEN);
                    subDlg.setText(Messages.PlayerView_SubFileDialog_Text);

                    subDlg.setFilterExtensions(new String[] { "*.srt;*.lrc;*.srt2;*.lrc2", "*.srt", //$NON-NLS-1$ //$NON-NLS-2$
                            "*.lrc", "*.srt2", "*.lrc2" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    subDlg.setFilterNames(new String[] { Messages.PlayerView_AllSupported,
                            Messages.PlayerView_Srt, Messages.PlayerView_Lrc,
                            Messages.PlayerView_Srt2, Messages.PlayerView_Lrc2 });

                    String dir = ResourceUtils.getFileDirectory(fileName);
                    subDlg.setFilterPath(dir);

                    subFileName = subDlg.open();
                }

                if (subFileName != null) {
                    String ext = ResourceUtils.getFileExtension(subFileName);

                    ITextReader reader = null;

                    // The reader is chosen by extension, ignoring case. Any other extension gets
                    // no reader and no subtitles.
                    if (ext.equalsIgnoreCase("srt")) { //$NON-NLS-1$
                        reader = new SrtReader(1);
                    }

                    if (ext.equalsIgnoreCase("srt2")) { //$NON-NLS-1$
                        reader = new SrtReader(2);
                    }

                    if (ext.equalsIgnoreCase("lrc")) { //$NON-NLS-1$
                        reader = new LrcReader(1);
                    }

                    if (ext.equalsIgnoreCase("lrc2")) { //$NON-NLS-1$
                        reader = new LrcReader(2);
                    }

                    if (reader != null) {
                        reader.setInput(subFileName);

                        ITextModel textModel = reader.getTextModel();

                        // A file the reader cannot turn into a text model shows a message, and
                        // playback still starts without subtitles.
                        if (textModel == null) {
                            MessageDialog.openInformation(Display.getDefault().getActiveShell(),
                                    Messages.PlayerView_SubFormatMsgDlg_Title,
                                    Messages.PlayerView_SubFormatMsgDlg_Message);
                        }

                        if (textModel != null) {
                            director.setTextModel(textModel);
                        }
                    }
                }

                // 改变标题
                String titleName = ResourceUtils.getFileFullName(fileName);

                window.getShell().setText(titleName);

                // start comes last, after initDirector has registered the listeners and
                // moveVideoAndBackground has placed the video.
                viewer.setDirector(director);

                viewer.moveVideoAndBackground();

                director.start();
            }
        }
    }
}
