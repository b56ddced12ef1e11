/*
 * Plug-in activator that holds one shared instance and, on first request, lazily creates the
 * models, normalizer, player, synthesizer and director managers that the UI reads through
 * getDefault. start publishes the instance. stop saves the user model, releases whichever player
 * and synthesizer resources were created, and then clears the instance. The current user, run mode
 * and current director are kept here, and setUser also passes the user id to the shared UserWord.
 * The getters that build objects are synchronized, so concurrent first calls end up with a single
 * instance.
 */
package com.zentetor.ui;

import com.zentetor.analysis.INormalizer;
import com.zentetor.analysis.normalizers.EnNormalizer;
import com.zentetor.core.internal.SelectWord;
import com.zentetor.core.internal.User;
import com.zentetor.core.internal.UserWord;
import com.zentetor.core.internal.VolumeChangeProvider;
import com.zentetor.director.IDirector;
import com.zentetor.director.IDirectorManager;
import com.zentetor.director.internal.DirectorManager;
import com.zentetor.player.IPlayerManager;
import com.zentetor.player.ds.DsPlayerManager;
import com.zentetor.synthesizer.ISynthesizer;
import com.zentetor.synthesizer.ISynthesizerManager;
import com.zentetor.synthesizer.sapi.SapiSynthesizerManager;
import com.zentetor.ui.internal.models.RunModeModel;
import com.zentetor.ui.internal.models.UserModel;
import com.zentetor.ui.internal.models.VoiceModel;
import com.zentetor.ui.internal.models.WordCategoryModel;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ZentetorPlugin extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.zentetor.ui";

	// The shared instance
	private static ZentetorPlugin plugin;

	/**
	 * setUser pushes each new user id into this instance taken when the plug-in is constructed.
	 */
	private UserWord userWord = UserWord.getDefault();
	private User user;

	/**
	 * Starts at 0 until setMode is called; neither accessor is synchronized.
	 */
	private int mode = 0;

	private UserModel userModel;
	private RunModeModel runModeModel;

	private WordCategoryModel wordCategoryModel;
	private VoiceModel voiceModel;

	private INormalizer normalizer;

	private DsPlayerManager playerManager;
	private SapiSynthesizerManager synthesizerManager;
	private ISynthesizer synthesizer;
	private IDirectorManager directorManager;
	private IDirector curAvDirector;

	private VolumeChangeProvider volumeChangeProvider;

	/**
	 * @return the curDirector
	 */
	public IDirector getCurAvDirector() {
		return curAvDirector;
	}

	/**
	 * @param curDirector
	 *            the curDirector to set
	 */
	public void setCurAvDirector(IDirector curDirector) {
		this.curAvDirector = curDirector;
	}

	/**
	 * The constructor
	 */
	public ZentetorPlugin() {
		volumeChangeProvider = new VolumeChangeProvider();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static ZentetorPlugin getDefault() {
		return plugin;
	}

	/**
	 * @param user
	 *            the current user to set
	 */
	public synchronized void setUser(User user) {

		this.user = user;

		// The field is assigned first, so a null user is stored and then this call throws
		// NullPointerException before UserWord is updated.
		userWord.setUser(user.getUserId());
	}

	public int getUserId() {
		// Throws NullPointerException while no user is set; RunModeModel.reload catches that and
		// lists no modes.
		return user.getUserId();
	}

	/**
	 * @return the user
	 */
	public synchronized User getUser() {
		return user;
	}

	/**
	 * @param mode
	 *            the current mode to set
	 */
	public void setMode(int mode) {
		this.mode = mode;

	}

	/**
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}

	public VolumeChangeProvider getVolumeChangeProvider() {
		return volumeChangeProvider;
	}

	/**
	 * @return the userWord
	 */
	public synchronized UserWord getUserWord() {
		return UserWord.getDefault();
	}

	/**
	 * @return the selectWord
	 */
	public synchronized SelectWord getSelectWord() {

		return SelectWord.getDefault();
	}

	public synchronized UserModel getUserModel() {
		if (userModel == null) {
			userModel = new UserModel();
			
		}
		return userModel;
	}

	public synchronized RunModeModel getRunModeModel() {
		if (runModeModel == null) {
			runModeModel = new RunModeModel();
			
		}
		return runModeModel;
	}

	public synchronized  WordCategoryModel getWordCategoryModel() {
		if (wordCategoryModel == null) {
			wordCategoryModel = new WordCategoryModel();
		}
		return wordCategoryModel;
	}

	public synchronized  VoiceModel getVoiceModel() {
		if (voiceModel == null){
			voiceModel = new VoiceModel();
		}
		
		return voiceModel;
	}

	/**
	 * @return the normalizer
	 */
	public synchronized INormalizer getNormalizer() {
		if (normalizer == null) {
			normalizer = new EnNormalizer();
		}
		return normalizer;
	}

	public synchronized IPlayerManager getPlayerManager()
			throws UnsupportedOperationException {
		if (playerManager == null) {
			playerManager = new DsPlayerManager();
			// The static init runs only when the first manager is created; if it throws, the field
			// is already assigned, so later calls return the manager without calling init again.
			DsPlayerManager.init();
		}
		return playerManager;
	}

	public synchronized ISynthesizerManager getSynthesizerManager() {
		if (synthesizerManager == null) {
			synthesizerManager = new SapiSynthesizerManager();
			SapiSynthesizerManager.init();
		}
		return synthesizerManager;
	}

	public synchronized IDirectorManager getDirectorManager() {
		if (directorManager == null) {
			directorManager = new DirectorManager();
		}
		return directorManager;
	}

	public synchronized ISynthesizer getSynthesizer() {

		if (synthesizer == null) {
			// getSynthesizerManager initializes the manager first if needed, and stop destroys
			// this synthesizer by the same "normal" name.
			synthesizer = getSynthesizerManager().createSynthesizer("normal");
		}
		return synthesizer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {

		// Resources are released in dependency order: the synthesizer is destroyed before its
		// manager is disposed, and the shared instance is cleared before super.stop.
		if (userModel != null) {
			userModel.save();
		}

		if (playerManager != null) {
			DsPlayerManager.dispose();
		}

		if (synthesizer != null) {
			// A non-null synthesizer implies synthesizerManager is set, because getSynthesizer
			// builds the synthesizer through getSynthesizerManager.
			synthesizerManager.destroySynthesizer("normal");
		}

		if (synthesizerManager != null) {
			SapiSynthesizerManager.dispose();
		}

		plugin = null;
		super.stop(context);

	}
}
