package com.zentetor.ui.views.dict;

import com.zentetor.analysis.INormalizer;
import com.zentetor.analysis.normalizers.EnNormalizer;
import com.zentetor.core.internal.User;
import com.zentetor.core.internal.UserWord;
import com.zentetor.core.internal.WordTrans;
import com.zentetor.director.DirectorContants;
import com.zentetor.director.IDirector;
import com.zentetor.director.IDirectorListener;
import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.translation.DbDict.DbDict;
import com.zentetor.translation.IDict;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.views.PageStatus;
import com.zentetor.utils.RateUtils;
import com.zentetor.utils.ResourceUtils;
import com.zentetor.utils.TextUtils;
import com.swtdesigner.ResourceManager;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.browser.StatusTextListener;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;

/**
 * 词典视图
 */
public class DictView extends ViewPart implements IDirectorListener
{	
	public static final String ID = "com.zentetor.ui.views.Dict";
	
	/**
	 * 内部类：词典翻译
	 */
	private WordTrans wordTrans = new WordTrans();
	/**
	 * 词典
	 */
	private IDict dict = new DbDict();
	/**
	 * 用户的熟悉单词库
	 */
	private UserWord userWord = UserWord.getDefault();
	/**
	 * 单词格式化处理器
	 */
	private INormalizer normalizer = new EnNormalizer();
	/**
	 * html头等
	 */
	private static String baseUrl = ResourceUtils.getBaseURL(); 
	/**
	 * Page shown before the first query and whenever the transform yields no markup; it uses the
	 * same background as the entry page.
	 */
	private static String htmlBlank = "<html><head><style type='text/css'>" +
	"body {background-color: #FFFFCC}" +
	"</style></head><body scroll='auto' topmargin='0'></body></html>";
	/**
	 * The base href makes relative links in the generated markup resolve against the resource base
	 * URL; the rules style the worditem, ipa, posf and explains classes.
	 */
	private static String htmlHead = "<html><head><base href='" + baseUrl +"'>" +
	"<style type='text/css'>" +
	"body {background-color: #FFFFCC}" +
	" .worditem {color: #006600;font-weight: bold;font-size: 150%}" +
	" .ipa {color: blue;font-family: 'Lucida Sans Unicode'}" +
	" .posf {color: navy}" +
	" .explains {color: teal}" +
	"</style></head><body scroll='auto' topmargin='0'>";
	/**
	 * Closes what htmlHead opens; queryWord places the entry markup between the two.
	 */
	private static String htmlEnd = "</body></html>";
	private static String blankScript = "window.status = ''"; //当浏览器状态框为ttext://时，清空状态框
	/**
	 * 历史记录
	 */
	private static final int capacity = 20;
	/**
	 * -1 while the history is empty, otherwise the position in historyList of the current word;
	 * the combo selection listener also sets it, because the combo items mirror historyList in the
	 * same order.
	 */
	private int historyIndex = -1;
	//初始化大小为capacity
	private final List<String> historyList = new ArrayList<String>(capacity);
		
	/**
	 * 控件
	 */
	private Combo wordCombo;
	/**
	 * 词示键入部分字符串
	 */
	private String wordInputPart = ""; //checkme 要增加保护吗
	/**
	 * 是否选中词语输入结果
	 */
	private boolean highlight = false;
	
	private Button preButton;
	private Button nextButton;
	private Button queryButton;
	private Button knownButton;
	private Button unknownButton;
	
	private Browser wordBrowser;
	
	private Composite stackComposite; //容器
	private StackLayout stackLayout; //只显示栈顶控件
	private org.eclipse.swt.widgets.List hintsList;
	/**
	 * Set by a mouse down or a default selection on the hint list, and read and reset by the hint
	 * list's widgetSelected; while it is true the combo modify listener does not reload hints.
	 */
	private boolean hintsListQuery = false;
	private ListViewer hintListViewer;
	
	private ISynthesizer synthesizer = ZentetorPlugin.getDefault().getSynthesizer();
	
	/**
	 * 用户属性
	 */
	private User user = ZentetorPlugin.getDefault().getUser();
	
	/**
	 * Director paused before speech; it starts as the current AV director and handleDirectorChange
	 * replaces or clears it.
	 */
	private IDirector curDirector;
	
	/**
	 * Create contents of the view part.
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) 
	{
		// The six columns hold the combo and five buttons in the first row, and the stack
		// composite spans all six columns in the second row.
		Composite container = new Composite(parent, SWT.NONE);
		//6列
		GridLayout gridLayout = new GridLayout(6, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		container.setLayout(gridLayout);
		
		//一列
		final ComboViewer wordComboViewer = new ComboViewer(container, SWT.BORDER);
		wordCombo = wordComboViewer.getCombo();
		wordCombo.setForeground(SWTResourceManager.getColor(0, 102, 0));
		wordCombo.setBackground(SWTResourceManager.getColor(255, 255, 204));	
		
		wordCombo.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{	
				if(stackComposite != null && hintsList != null) //stackComposite和hintsList有是否创建的先后
				{
					if(hintsListQuery == false) //false表示非从hints中选择单词，进行词示
					{
						// If the combo text equals the selected hint, as after hintsSelect copies
						// it, the hints are not reloaded, so the list and its selection survive
						// arrow navigation.
						boolean load = true;
						String comboText = wordCombo.getText();
						int index = hintsList.getSelectionIndex();
						if(index > -1)
						{
							String hintsSelectStr = hintsList.getItem(index);
							if(comboText.equals(hintsSelectStr)) load = false;
						}
						
						if(load) loadHints(); //改变hintsList选项
						
						// Every text change shows the hint list, even when no reload happens;
						// queryWord later puts the browser back on top.
						stackLayout.topControl = hintsList; //切换控件
						stackComposite.layout(); //需要原顺序实现
					}
				}
			}
		});
		
		// Handles picking an entry from the combo dropdown, which holds the history; the word is
		// queried but the history is not changed.
		wordCombo.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{	
				//搜索项					
				int selectIndex = wordCombo.getSelectionIndex();
				if(selectIndex > -1)
				{	
					String selectStr = wordCombo.getItem(selectIndex);
					if(selectStr == null) return;
					int length = selectStr.length();
					if(length == 0) return;
					
					historyIndex = selectIndex;
					
					//更新查询
					queryWord(selectStr);
				}
			}
		});
		
		wordCombo.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{				
				boolean listVisible = wordCombo.getListVisible();
				
				// Enter with the dropdown closed stores the typed text in the history and then
				// looks it up.
				if(((e.keyCode==SWT.CR) || (e.keyCode==SWT.KEYPAD_CR)) && listVisible == false)
					{
					//由于在resource中设置了SWT.SINGLE, SWT.V_SCROLL，
					//所以在enter时将后面的hints字符加在了wordCombo的条目中
					//其原因还不清楚
					String input = wordCombo.getText();
					if(input == null) return;
					int length = input.length();
					if(length == 0) return;
					
					addHistory(input);
					
					//更新查询: on GTK the Modify event of setItems comes after this listener and would
					// put the hints list back on top, so the lookup runs after it.
					wordCombo.getDisplay().asyncExec(new Runnable() {
						public void run() {
							// input is effectively final, so the anonymous Runnable can capture
							// it.
							queryWord(input);
						}
					});
					
					return; //返回，对系统自动解析不干涉
					}
				
				//只有在combo未打开时才激活搜索列表键盘
				//combo打开时有自带的键盘选择作用
				if(((e.keyCode==SWT.ARROW_UP) || (e.keyCode==SWT.ARROW_DOWN)) && listVisible == false)
					{					
					// Stops the combo from handling the arrow itself; the key is forwarded to the
					// hint list instead.
					e.doit = false;
					
					// Makes the next hintsSelect select the completed tail of the chosen hint
					// instead of leaving the cursor at the end.
					highlight = true;
					
					if(hintsList.getSelectionCount() == 0) //未选定WordCombo词示项
					{
						//remember
						wordInputPart = wordCombo.getText();
					}
					
					// Posts a native key-down/key-up pair to the hint list's window through the
					// Win32 PostMessage API; the list moves its own selection, and its selection
					// listener then copies the item into the combo.
					if(e.keyCode == SWT.ARROW_UP)
					{
						//处理
						OS.PostMessage(hintsList.handle, OS.WM_KEYDOWN, OS.VK_UP, 0);
						OS.PostMessage(hintsList.handle, OS.WM_KEYUP, OS.VK_UP, 0);
					}
					
					if(e.keyCode == SWT.ARROW_DOWN)
					{
						OS.PostMessage(hintsList.handle, OS.WM_KEYDOWN, OS.VK_DOWN, 0);
						OS.PostMessage(hintsList.handle, OS.WM_KEYUP, OS.VK_DOWN, 0);
					}
					
					
					return;
					}	
				
				// Same handling as the arrows, but VK_PRIOR and VK_NEXT move the hint list's
				// selection by a page.
				if(((e.keyCode==SWT.PAGE_UP) || (e.keyCode==SWT.PAGE_DOWN)) && listVisible == false)
					{
					e.doit = false;
					
					highlight = true;
					
					if(hintsList.getSelectionCount() == 0) //未选定WordCombo词示项
					{
						//remember
						wordInputPart = wordCombo.getText();
					}
					
					if(e.keyCode == SWT.PAGE_UP)
					{
						OS.PostMessage(hintsList.handle, OS.WM_KEYDOWN, OS.VK_PRIOR, 0);
						OS.PostMessage(hintsList.handle, OS.WM_KEYUP, OS.VK_PRIOR, 0);
					}
					
					if(e.keyCode == SWT.PAGE_DOWN)
					{
						OS.PostMessage(hintsList.handle, OS.WM_KEYDOWN, OS.VK_NEXT, 0);
						OS.PostMessage(hintsList.handle, OS.WM_KEYUP, OS.VK_NEXT, 0);
					}
					
					
					return;
					}
			}
			
		});	
		
		// The combo takes all spare width in the first row, and the buttons keep their preferred
		// sizes.
		wordCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			
		
		preButton = new Button(container, SWT.CENTER);
		preButton.setToolTipText(Messages.DictView_PreButton_ToolTipText);
		preButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				// getPreWord returns null at the oldest entry or when there are fewer than two
				// entries; otherwise it has already moved historyIndex back by one.
				String preWord = getPreWord();
				if(preWord == null) return;
				int length = preWord.length();
				if(length > 0)
				{					
					wordCombo.setText(preWord); //set wordCombo
					wordCombo.setSelection(new Point(length, length)); //光标位于文本最后
										
					// Browsing with the history buttons never calls addHistory, so the history
					// order is unchanged.
					queryWord(preWord);
				}
			}
		});
		
		GridData preButtonGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// Keeps the arrow buttons narrow.
		preButtonGridData.widthHint = 15;
		preButton.setLayoutData(preButtonGridData);
		preButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/DictPre.gif"));			
	
		
		nextButton = new Button(container, SWT.CENTER);
		nextButton.setToolTipText(Messages.DictView_NextButton_ToolTipText);
		nextButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				String nextWord = getNextWord();
				if(nextWord == null) return;
				int length = nextWord.length();
				if(length > 0)
				{
					wordCombo.setText(nextWord); //set wordCombo
					wordCombo.setSelection(new Point(length, length)); //光标位于文本最后
					
					queryWord(nextWord);
				}
			}
		});
		
		GridData nextButtonGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		nextButtonGridData.widthHint = 15;
		nextButton.setLayoutData(nextButtonGridData);
		nextButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/DictNext.gif"));	
		
		queryButton = new Button(container, SWT.NONE);
		queryButton.setToolTipText(Messages.DictView_QueryButton_ToolTipText);
		// Does the same as Enter in the combo, but runs the lookup at once instead of deferring
		// it.
		queryButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				//query输入项
				String input = wordCombo.getText();
				if(input == null) return;
				int length = input.length();
				if(length == 0) return;
				
				//更新history
			    addHistory(input);

				//更新查询
				queryWord(input);
			}
		});
		
		queryButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/Query.gif"));
		
		knownButton = new Button(container, SWT.NONE);
		knownButton.setToolTipText(Messages.DictView_KnownButton_ToolTipText);
		// Marks the raw combo text, not its normalized form, as known in the user's word store;
		// the unknown button below clears the same flag.
		knownButton.addSelectionListener(new SelectionAdapter() {		
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				String word = wordCombo.getText();
				if(word.length() > 0)
				{
					userWord.setKnownWord(word, true);
				}
			}
		});
		knownButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/WordKnown.gif"));
		
		unknownButton = new Button(container, SWT.NONE);
		unknownButton.setToolTipText(Messages.DictView_UnknownButton_ToolTipText);
		unknownButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				String word = wordCombo.getText();
				if(word.length() > 0)
				{
					userWord.setKnownWord(word, false);
				}
			}
		});
		unknownButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/WordUnknown.gif"));
		
		// Only stackLayout.topControl is visible, so the browser and the hint list take turns in
		// the same space.
		stackComposite = new Composite(container, SWT.NONE);
		stackLayout = new StackLayout();
		stackComposite.setLayout(stackLayout);		
		
		GridData stackGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1); //6列	
		
		stackComposite.setLayoutData(stackGridData);
		
		wordBrowser = new Browser(stackComposite, SWT.NONE);
		PageStatus.install(wordBrowser);
		wordBrowser.addStatusTextListener(new StatusTextListener()
		{
			public void changed(StatusTextEvent event)
			{
				String status = event.text;
				if(status.startsWith("ttext://")) //发音
				{
					String ttext = status.substring(8);
					wordBrowser.execute(blankScript); //清空状态栏					
					String ttsText = getTextTts(ttext);
					
					//注意其它朗读功能的处理
					if(curDirector != null)
					{
						// Any playing director is purged and set to auto-pause before the
						// synthesizer speaks.
						curDirector.pause(IDirector.PAUSE_PURGE);
						curDirector.setAutoPause(true);
					}
					
					// Ongoing speech is cancelled first, then the voice and rate markup built by
					// getTextTts is spoken.
					synthesizer.cancel();
					synthesizer.speakXML(ttsText);
				}
			}
		});
		
		wordBrowser.setText(htmlBlank);		
		
		hintListViewer = new ListViewer(stackComposite, SWT.V_SCROLL);
		hintsList = hintListViewer.getList();
		hintsList.setBackground(SWTResourceManager.getColor(255, 255, 204));
		hintsList.setForeground(SWTResourceManager.getColor(0, 102, 0));		
		//未监听modify事件，在combo中呈现词示
		
		hintsList.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{				
				// When Enter is pressed, the combo already holds the selected hint, because
				// selection changes copy it there through hintsSelect.
				if((e.keyCode==SWT.CR) || (e.keyCode==SWT.KEYPAD_CR))
					{
					//由于在resource中设置了SWT.SINGLE, SWT.V_SCROLL，
					//所以在enter时将后面的hints字符加在了wordCombo的条目中
					//其原因还不清楚
					String input = wordCombo.getText();
					if(input == null) return;
					int length = input.length();
					if(length == 0) return;
					
					//更新history
					addHistory(input);
					
					//更新查询
					queryWord(input);
					
					return; //返回
					}
				
				super.keyPressed(e); //交由继承解析
			}
		});
		
				
		hintsList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseDown(MouseEvent e)
			{
				//将hintsListQuery修改为true
				//一次点击，将selection事件和mousedown事件分开
				hintsListQuery = true;
				//之后再进行selection事件进行处理
			}
		});
		
		hintsList.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent e) //回车和双击
			{
				hintsListQuery = true;
			}
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				//将hintsList的选择项复制到WordCombo中
				hintsSelect();
				
				// Only a click, or Enter or a double click, triggers the lookup; a selection moved
				// by forwarded arrow or page keys only fills the combo.
				if(hintsListQuery) hintsQuery();
				
				hintsListQuery = false; //恢复
			}
		});	
		
		// The browser with the blank page is shown until the user types.
		stackLayout.topControl = wordBrowser;
		
		createActions();
		initializeToolBar();
		initializeMenu();
		
		//作用于父类
		IContextService contextService = getSite().getService(IContextService.class);
		contextService.activateContext("com.zentetor.ui.dictContext"); //激活上下文
		
		// This listener is removed again in dispose.
		ZentetorPlugin.getDefault().getDirectorManager().addDirectorListener(this);
		
		curDirector = ZentetorPlugin.getDefault().getCurAvDirector();
	}

	/**
	 * Create the actions
	 */
	private void createActions() {
	}

	/**
	 * Initialize the toolbar
	 */
	private void initializeToolBar() {
	}

	/**
	 * Initialize the menu
	 */
	private void initializeMenu() {
	}

	@Override
	public void setFocus() {
	}
	
	@Override
	public void dispose()
	{
		super.dispose();	
		ZentetorPlugin.getDefault().getDirectorManager().removeDirectorListener(this);
	}
	
	/**
	 * DIRECTOR_ADD adopts the new director; DIRECTOR_REMOVE clears curDirector without checking
	 * which director was removed. Any exception thrown here is ignored.
	 */
	public void handleDirectorChange(int actionId, IDirector actionDirector)
	{
		try{	
			if(actionId == DirectorContants.DIRECTOR_ADD && actionDirector != null) 
			{	
				curDirector = actionDirector;
			}
			
			if(actionId == DirectorContants.DIRECTOR_REMOVE && actionDirector != null)
			{	
				curDirector = null;
			}
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Needs at least two entries. For example, with history [a, b, c] and index 2 it returns "b"
	 * and sets the index to 1; at index 0 it returns null and leaves the index unchanged.
	 */
	private String getPreWord()
	{
		String preWord = null;
		
		int size = historyList.size();
		if(size > 1)
		{
			int curIndex = historyIndex - 1;
			if(curIndex > -1)
			{
				preWord = historyList.get(curIndex);
				historyIndex = curIndex;
			}
		}
		
		return preWord;
	}
	
	/**
	 * Mirror of getPreWord. With [a, b, c] and index 1 it returns "c" and sets the index to 2; at
	 * the last entry it returns null.
	 */
	private String getNextWord()
	{
		String nextWord = null;
		
		int size = historyList.size();
		if(size > 1)
		{
			int curIndex = historyIndex + 1;
			if(curIndex < size)
			{
				nextWord = historyList.get(curIndex);
				historyIndex = curIndex;
			}
		}
		
		return nextWord;
	}
	
	private void queryWord(String word)
	{	
		if(word == null) return;
		int length = word.length();
		if(length == 0) return;
		
		//设置wordCombo的项
		wordCombo.setText(word); //会触发modify事件
		wordCombo.setSelection(new Point(length, length));
		
		// This must come after setText, because setText fires the modify listener, which puts the
		// hint list on top; switching back here leaves the browser visible.
		stackLayout.topControl = wordBrowser; //stackComposite按索引顺序显示wordBrowser
		stackComposite.layout();
		
		//查找并显示单词xslt
		String normal = normalizer.getNormal(word); //单词格式化
		// The entry is looked up by its normalized form, but the category for a missing word is
		// looked up with the raw text.
		String wordXml = dict.getWordXml(normal);
		String wordXslt = "";
		
		// A found entry is transformed directly; otherwise a stub wordblock with the escaped word
		// and its category is transformed, so missing words still get a page.
		if(wordXml != null)
		{
			wordTrans.setXml(wordXml);
			wordXslt= wordTrans.getXslt();
		}
		else
		{
			//未找到解析xml, 显示丢失单词
			int category = dict.getCategory(word);
			// Escaping keeps characters such as < or & in the typed text from breaking the stub
			// XML.
			String escapedWord = TextUtils.escapeXml(word);
			wordTrans.setXml("<wordblock>" +
					"<worditem>"+ escapedWord + "</worditem>" +
					"<category>"+ category + "</category>" +
					"</wordblock>");
			wordXslt= wordTrans.getXslt();
		}
		
		// With no markup the blank page is shown, and browser errors are ignored in both branches.
		if(wordXslt == null)
		{
			try{
					wordBrowser.setText(htmlBlank);	
				}
				catch(Exception except)
				{
				}		
			return;
		}	
		
		try{				
				//不能去头尾空格
				String html = htmlHead + wordXslt + htmlEnd;						
				wordBrowser.setText(html);				
			}
			catch(Exception except)
			{
			}		
		
	}

	/**
	 * Copies the selected hint into the combo. setText fires the modify listener, which sees the
	 * text equal to the selected hint and does not reload. With highlight set, the part after the
	 * typed length is selected: typing "app" and choosing "apple" selects (3, 5), i.e. "le". This
	 * happens only if the lowercased hint contains the lowercased typed text.
	 */
	private void hintsSelect()
	{
		int selectIndex = hintsList.getSelectionIndex();
		if(selectIndex > -1)
		{
			String selectStr = hintsList.getItem(selectIndex);
			if(selectStr == null) return;
			int length = selectStr.length();
			if(length == 0) return;
			
			//设置项
			wordCombo.setText(selectStr); //trigger modify event please add action for synchronization
			wordCombo.setSelection(new Point(length, length));
			
			//highlight
			if(highlight)
			{
				highlight = false;
				
				//转换为小写
				selectStr = selectStr.toLowerCase();
				wordInputPart = wordInputPart.toLowerCase();
				int start = selectStr.indexOf(wordInputPart, 0);
				if(start > -1)
				{
					int part = wordInputPart.length();
					wordCombo.setSelection(new Point(part, length));
				}
			}
		}
	}
	
	/**
	 * Runs when a hint is chosen by a click or a default selection; the hint is stored in the
	 * history before it is looked up.
	 */
	private void hintsQuery()
	{	
		//搜索项					
		int selectIndex = hintsList.getSelectionIndex();
		if(selectIndex > -1)
		{	
			String selectStr = hintsList.getItem(selectIndex);
			if(selectStr == null) return;
			int length = selectStr.length();
			if(length == 0) return;
			
			//更新history
			addHistory(selectStr);
			
			//更新查询
			queryWord(selectStr);
		}
	}
	
	/**
	 * The first entry sets the index to 0. Later entries are appended only if they differ from the
	 * last one, so "a, b, a" stores all three. At capacity 20 the oldest entry is dropped first,
	 * so the size stays 20 and the index becomes 19. The combo items are reset after each change.
	 */
	private void addHistory(String input)
	{
		int historySize = historyList.size();
		if(historySize == 0)
		{
			historyList.add(input);
			
			historyIndex = 0;
			
			wordCombo.setItems(historyList.toArray(new String[0]));
		}
		
		if(historySize > 0)
		{
			String lastHistory = historyList.get(historySize - 1); //最后一项
			if(lastHistory.equals(input) == false) //防止重复记录一项
			{
				if(historySize >= capacity) historyList.remove(0);
				historyList.add(input);
				
				//refresh
				wordCombo.setItems(historyList.toArray(new String[0]));
				
				//该步骤需要去除更新的延时效应
				historyIndex = historyList.size() - 1;
			}
		}
	}
	
	/**
	 * Empty text returns before calling the dictionary, so the list keeps its previous items.
	 */
	private void loadHints()
	{		
		//获取输入项
		String input = wordCombo.getText();
		if(input == null) return;
		int length = input.length();
		if(length == 0) return;		
		
		String[] items = dict.getHints(input);
		hintsList.setItems(items);		
		
		//待完善: null
		//会出现combo open - combo close状态交替的现象
	}


	/**
	 * 清空输入状态
	 */
	public void clearInput()
	{
		wordCombo.setText("");
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException if the user's target rate is not an integer.
	 * The text is inserted into the voice and rate markup as given, without escaping.
	 */
	private String getTextTts(String text)
	{		
		String ttsRate = RateUtils.getTtsRate(Integer.parseInt(user.getTargetRate()));
		
		String tts = "<voice optional = 'name = " + user.getTargetVoice() + "'>" +
        			"<rate speed = '" + ttsRate + "'>" +
        			text +
        			"</rate>" +
        			"</voice>";
		return tts;
	}
}
