package com.zentetor.director.internal;

import com.zentetor.core.IRunModeFragGroup;
import com.zentetor.core.IRunModeGroup;
import com.zentetor.core.IRunModeItem;
import com.zentetor.core.IRunModeLoopGroup;
import com.zentetor.core.IRunModeSubGroup;
import com.zentetor.core.internal.WordFrag;
import com.zentetor.core.internal.WordTts;
import com.zentetor.text.ITextItem;
import com.zentetor.utils.RateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Plays fragments in turn: plain media when no run mode is set, otherwise by walking the run
 * mode's groups. Every level checks changeFlag so a relocation abandons the fragment.
 */
final class Director$Executor$ExecutorWorker extends Thread
{
	final Director$Executor executor;

	Director$Executor$ExecutorWorker(Director$Executor executor){
		this.executor = executor;
	}

	/**
	 * Builds speech markup for one dictionary word from its frags. If a group has no "worditem"
	 * items, its "spell" items stand in for the word.
	 */
	private String buildWordGroupXml( WordTts wordTts, IRunModeFragGroup fragGroup ){
		List wordFrags = wordTts.getFrags();
		boolean hasSpell = true;
		boolean hasWord = true;
		if( fragGroup.getItems("spell").isEmpty() ){
			hasSpell = false;
		}
		if( fragGroup.getItems("worditem").isEmpty() ){
			hasWord = false;
		}

		StringBuilder voiceBuffer = new StringBuilder();

		for( Iterator it = wordFrags.iterator(); it.hasNext(); ){
			WordFrag wordFrag = (WordFrag)it.next();
			String wordText = null;
			String tagName = wordFrag.getTag();
			String text = wordFrag.getText();
			List items = new ArrayList();	
			if( tagName.equalsIgnoreCase("worditem") && !hasWord ){
				if( hasSpell ){
					items = fragGroup.getItems("spell");
				}
			}else{
				items = fragGroup.getItems(tagName);
			}
			if( !items.isEmpty() ){
				if( tagName.equalsIgnoreCase("worditem") ){
					StringBuilder xml = new StringBuilder();
					if( hasWord ){
						for( Iterator it1 = items.iterator(); it1.hasNext(); ){
							IRunModeItem item = (IRunModeItem)it1.next();
							StringBuilder content = new StringBuilder();
							String rate = RateUtils.getTtsRate( item.getRate() );
							int count = item.getCount();
							if( item.getRate() == 0 ){
								rate = executor.director.targetRate;
							}
							// count repeats the text: count 2 with "go" gives "go ; go ; ".
							while( count > 0 ){
								content.append( text + " ; ");
								count--;
							}
							String silence = "";
							int silenceTime = item.getSilence();
							if( silenceTime > 0 ){
								// Silence is given in seconds: 2 becomes msec='2000'.
								silence = "<silence msec='" + silenceTime * 1000 + "'/>";
							}
							xml.append("<rate speed = '" + rate + "'>" + content + "</rate>");
							xml.append(silence);
						}
						if( hasSpell ){
							// Needs a new word provider with a normalizer; the spelled form is
							// repeated with a 1 s pause after each repetition.
							wordText = executor.director.newWordProvider.getNormalizer().getSpell(text);
							items = fragGroup.getItems("spell");
							for( Iterator it1 = items.iterator(); it1.hasNext(); ){
								IRunModeItem item = (IRunModeItem)it1.next();
								StringBuilder content = new StringBuilder();
								String rate = RateUtils.getTtsRate( item.getRate() );
								int count = item.getCount();
								if( item.getRate() == 0 ){
									rate = executor.director.targetRate;
								}
								while( count > 0 ){
									content.append( wordText + "<silence msec='1000'/>");
									count--;
								}
								String silence = "";
								int silenceTime = item.getSilence();
								if( silenceTime > 0 ){
									silence = "<silence msec='" + silenceTime * 1000 + "'/>";
								}
								xml.append("<rate speed = '" + rate + "'>" + "<spell>" + content + "</spell>" + "</rate>");
								xml.append(silence);
							}
						}
					}else if( hasSpell ){
						wordText = executor.director.newWordProvider.getNormalizer().getSpell(text);
						for( Iterator it1 = items.iterator(); it1.hasNext(); ){
							IRunModeItem item = (IRunModeItem)it1.next();
							StringBuilder content = new StringBuilder();
							String rate = RateUtils.getTtsRate( item.getRate() );
							int count = item.getCount();
							if( item.getRate() == 0 ){
								rate = executor.director.targetRate;
							}
							while( count > 0 ){
								content.append( wordText + "<silence msec='1000'/>");
								count--;
							}
							String silence = "";
							int silenceTime = item.getSilence();
							if( silenceTime > 0 ){
								silence = "<silence msec='" + silenceTime * 1000 + "'/>";
							}
							xml.append("<rate speed = '" + rate + "'>" + "<spell>" + content + "</spell>" + "</rate>");
							xml.append(silence);
						}
					}
					// Word parts use targetVoice and targetRate; explains use baseVoice and
					// baseRate.
					String wordVoice = "<voice optional = 'name = " + executor.director.targetVoice + "'>" + xml + "</voice>";
					voiceBuffer.append(wordVoice);
				}
				if( tagName.equalsIgnoreCase("explains") ){
					StringBuilder xml = new StringBuilder();
					for( Iterator it1 = items.iterator(); it1.hasNext(); ){
						IRunModeItem item = (IRunModeItem)it1.next();
						StringBuilder content = new StringBuilder();
						String rate = RateUtils.getTtsRate( item.getRate() );
						int count = item.getCount();
						if( item.getRate() == 0 ){
							rate = executor.director.baseRate;
						}
						while( count > 0 ){
							content.append( text + " ; ");
							count--;
						}
						String silence = "";
						int silenceTime = item.getSilence();
						if( silenceTime > 0 ){
							silence = "<silence msec='" + silenceTime * 1000 + "'/>";
						}
						xml.append("<rate speed = '" + rate + "'>" + content + "</rate>");
						xml.append(silence);
					}
					String explainVoice = "<voice optional = 'name = " + executor.director.baseVoice + "'>" + xml + "</voice>";
					voiceBuffer.append(explainVoice);
				}
			}
		}

		return voiceBuffer.toString();
	}

	/**
	 * With a null runModeItem the id defaults to "textt". Any other id leaves itemText null, so
	 * nothing is spoken. The variable silenceTime holds the item's rate until it is reused below.
	 */
	private String buildTextItemXml( ITextItem item, IRunModeItem runModeItem ){
		String itemId = "textt";
		String voice = null;
		String itemText = null;
		String rate = null;
		int count = 0;
		int silenceTime = 0;

		if( runModeItem != null ){
			itemId = runModeItem.getItemId();
			silenceTime = runModeItem.getRate();	
			count = runModeItem.getCount();
			rate = RateUtils.getTtsRate(silenceTime);
		}
		if( itemId.equalsIgnoreCase("textt") ){
			voice = executor.director.targetVoice;
			if( silenceTime == 0 ){
				rate = executor.director.targetRate;
			}
			itemText = item.getTargetText(0) ;
		}

		if( itemText == null ){
			return null;
		}
		itemText = itemText.trim();
		// Blank text yields null, so the caller speaks nothing.
		if( itemText.length() < 1 ){
			return null;
		}
		
		StringBuilder textBuffer = new StringBuilder();
		String silence = "";
		while( count > 0 ){
			textBuffer.append( itemText + " ; ");
			count--;
		}
		silenceTime = runModeItem.getSilence();
		if( silenceTime > 0 ){
			silence = "<silence msec='" + silenceTime * 1000 + "'/>";
		}
		textBuffer.append(silence);
		String voiceXml = "<voice optional = 'name = " + voice + "'>" + "<rate speed = '" + rate + "'>" + textBuffer + "</rate>" + "</voice>";
		return voiceXml;
	}

	public final void setPause(int pauseFlag){
		// A second pause is ignored. pauseFlag 1 holds speech and 2 cancels it; media is paused
		// the same way for both.
		if(executor.director.state==2){
			return;
		}

		synchronized (this) {
			executor.director.task.setPause();
			if( executor.director.currentKind.equalsIgnoreCase("av") ){
				executor.director.player.getMediaControl().pause();
			}
			if( executor.director.currentKind.equalsIgnoreCase("textt") || executor.director.currentKind.equalsIgnoreCase("dict") ){
				if(pauseFlag == 1){
					executor.director.synthesizer.pause();
				}
				if(pauseFlag == 2){
					executor.director.synthesizer.cancel();
				}
			}
		}
		executor.director.state=2;
		executor.director.stateChangeProvider.fireStateChange(2);
	}

	public final void setResume(){
		// Leaving segment mode restores the rate saved by prepareSegPlay.
		if(executor.director.segMode ==2){
			executor.director.segMode=1;
			executor.director.player.getMediaSeeking().setRate( executor.director.playRate );
		}

		if( executor.director.abPaused ){
			executor.director.abPaused = false;
			executor.director.abRepeating = false;
		}
		if( executor.director.pendingResume ){
			executor.director.pendingResume = false;
		}
		if( executor.director.autoPause ){
			executor.director.autoPause = false;
		}
		// The hold flags above are cleared even when already running.
		if(executor.director.state==1){
			return;
		}

		synchronized(this){
			if( executor.director.currentKind.equalsIgnoreCase("textt") || executor.director.currentKind.equalsIgnoreCase("dict") ){
				executor.director.synthesizer.resume();
			}

			// After a relocation, media is not restarted here; the worker seeks and runs it for
			// the new fragment.
			if( !executor.director.changeFlag ){
				if( executor.director.currentKind.equalsIgnoreCase("av") ){
					executor.director.player.getMediaControl().run();
				}				
			}
			executor.director.task.setResume();
		}
		executor.director.state=1;
		executor.director.stateChangeProvider.fireStateChange(1);
	}

	@Override
	public final void run(){
		mainLoop : while( executor.director.running ){
			if( executor.director.state != 1 ){
				try{
					Thread.sleep(100);
				}catch (InterruptedException e) {
				}
				continue;
			}
			// The worker searches for the next fragment only when nothing relocated; otherwise
			// locateFrag already set currentFrag.
			if( !executor.director.changeFlag ){
				while( executor.director.state != 1 ){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				executor.director.currentFrag = executor.director.fragmentProvider.next(executor.director.endTime);
			}
			executor.director.changeFlag=false;

			//try block
			if( executor.director.currentFrag != null ){
				int fragStart = executor.director.currentFrag.getStartTime();
				ITextItem item1=executor.director.currentFrag.getTextItem();

				// Same limits as locateFrag. Here playback is also paused, and a notice is shown
				// on the UI thread, one dialog at a time through infoedFlag.
				if( Director.regValid != 1 ){
					boolean tryFlag = false;
					executor.director.stopFlag = false;
					try{
						if( fragStart*3 > executor.director.mediaDuration ){
							tryFlag = true;
						}

						if( item1 != null && item1.getIndex()*3 > executor.director.textModel.size() ){
							tryFlag = true;
						}

						if( tryFlag ){					
							executor.director.currentFrag = null;
							executor.director.stopFlag = true;
						}
					}catch(Exception e){
						executor.director.currentFrag = null;
						executor.director.stopFlag = true;
						tryFlag = true;
					}

					if( tryFlag ){
						setPause(1);

						try{
							Display.getDefault().asyncExec(new Runnable(){
								public void run(){
									try{
										if( executor.director.infoedFlag ){
											return;
										}
										executor.director.infoedFlag = true;
										MessageDialog.openInformation( null, Messages.getString("Director.TryMsgDlg_Title"), Messages.getString("Director.TryMsgDlg_Message"));
										executor.director.infoedFlag = false;
									}catch(Exception e1){
									}
								}
							});
						}catch(Exception e1){}
					}
				}
			}

			// With no fragment, poll every 100 ms.
			if( executor.director.currentFrag == null ){
				try{
					Thread.sleep(100);
				}catch (InterruptedException e) {
				}
				Thread.yield();
				continue mainLoop;
			}

			fragType = executor.director.currentFrag.getType();
			curItem=executor.director.currentFrag.getTextItem();
			executor.director.startTime=executor.director.currentFrag.getStartTime();
			executor.director.endTime=executor.director.currentFrag.getEndTime();

			if(!executor.director.seekFlag){
				if( curItem == null ){
					executor.director.textChangeProvider.fireItemChange(null, 0, executor.director.currentFrag.getStartTime());
					executor.director.wordsChangeProvider.fireWordsChange(null, null, 0);
				}

				if(curItem != null) {
					executor.director.textChangeProvider.fireItemChange(curItem, executor.director.textMode, executor.director.currentFrag.getStartTime());
					executor.director.recordTextItem(curItem);

					if( curItem != null ){
						String[] newWords = executor.director.newWordProvider.getNewWords(curItem);
						if( newWords != null ){
							List xslts = new ArrayList();
							for( String word: newWords){
								String xslt = null;
								String xml = executor.director.dict.getWordXml(word);
								if( xml != null ){
									synchronized(executor.director.lock){
										executor.director.wordTrans.setXml( xml );
										xslt = executor.director.wordTrans.getXslt();
									}
								}else{
									synchronized(executor.director.lock){
										int category = executor.director.dict.getCategory(word);
										StringBuilder tempXml = new StringBuilder();
										tempXml.append("<wordblock><worditem>").append(word).append("</worditem>");
										tempXml.append("<category>").append(category).append("</category></wordblock>");
										executor.director.wordTrans.setXml( tempXml.toString() );
										xslt = executor.director.wordTrans.getXslt();
									}
								}
								xslts.add( xslt );
							}
							executor.director.wordsChangeProvider.fireWordsChange(newWords,  (String[])xslts.toArray( new String[0] ) ,0);
						}else{
							executor.director.wordsChangeProvider.fireWordsChange(null, null,0);								
						}
					}				
				}
			}

			// fragment types: 1 av, 4 new word
			boolean task1_stepEnable=false;
			// true means the fragment ends after its media pass. Type 1 always qualifies; type 4
			// only when its item has no new words. Without a text model the value is always false.
			if( executor.director.textModel != null ){
				task1_stepEnable = fragType == 1;
				
				if( fragType == 4 && curItem != null ){
					task1_stepEnable = !executor.director.newWordProvider.hasNewWord( curItem );						
				}
			}
			
			// Without a run mode, only the media range is played, and only for types 1 and 4.
			if( executor.director.runMode == null ){
				if( executor.director.changeFlag ){
					continue mainLoop;
				}

				if( fragType == 1 | fragType == 4 ){
					//do task 1
					executor.director.task.start=executor.director.startTime;
					executor.director.task.end=executor.director.endTime;
					executor.director.task.length=0;

					int startPos = executor.director.startTime-executor.director.preRoll; 
					if(startPos  < 0 ){
						startPos = 0;
					}

					// Only step mode seeks back; otherwise playback continues from the current
					// position.
					if( executor.director.stepEnable ){
						executor.director.player.getMediaSeeking().setCurrentPosition( startPos );
					}
					executor.director.player.getMediaSeeking().setRate( Float.parseFloat( executor.director.avRate ) );
					executor.director.player.getMediaControl().run();
					executor.director.currentKind="av";
					executor.director.task.taskKind=1;
					// Blocks until Task sees the position leave the range or a relocation.
					executor.director.playSync.waitForDone();
					executor.director.task.taskKind=0;
					executor.director.task.length=0;

					// Re-evaluated after playback.
					if( fragType == 4 && curItem != null ){
						task1_stepEnable = ! executor.director.newWordProvider.hasNewWord( curItem );
					}
					if( task1_stepEnable ){
						continue mainLoop;
					}
				}
			}

			if( executor.director.runMode != null){
				//do runMode
				int startPos = executor.director.startTime-executor.director.preRoll; 
				if(startPos  < 0 ){
					startPos = 0;
				}

				// Run mode starts with the player held at the fragment start minus preRoll.
				executor.director.player.getMediaControl().pause();
				executor.director.player.getMediaSeeking().setCurrentPosition( startPos );

				groupLoop: for( Iterator it = executor.director.runMode.getRunModeGroups().iterator(); it.hasNext();){
					IRunModeGroup group = (IRunModeGroup)it.next();
					if( executor.director.changeFlag ){
						continue mainLoop;
					}
					executor.groupType = group.getType();

					if( !executor.groupType.equalsIgnoreCase("dict") ){

						for( Iterator it1 =  group.getSubGroups().iterator(); it1.hasNext(); ){
							IRunModeSubGroup subGroup = (IRunModeSubGroup)it1.next();
							if( executor.director.changeFlag ){
								continue mainLoop;
							}
							for( Iterator it2 = subGroup.getLoopGroups().iterator(); it2.hasNext(); ){
								IRunModeLoopGroup loopGroup = (IRunModeLoopGroup)it2.next();
								if( executor.director.changeFlag ){
									continue mainLoop;
								}
								for( Iterator it3 = loopGroup.getFragGroups().iterator(); it3.hasNext(); ){
									IRunModeFragGroup fragGroup = (IRunModeFragGroup)it3.next();
									if( executor.director.changeFlag ){
										continue mainLoop;
									}

									itemLoop: for( Iterator it4 = fragGroup.getItems().iterator(); it4.hasNext(); ){
										IRunModeItem item = (IRunModeItem)it4.next();
										if( executor.director.changeFlag ){
											continue mainLoop;
										}

										executor.director.currentKind=item.getItemId();
										if( executor.director.currentKind.equalsIgnoreCase("av") ){
											if( executor.director.changeFlag ){
												continue mainLoop;
											}
											if( fragType == 1 | fragType == 4 ){
												executor.director.task.start=executor.director.startTime;
												executor.director.task.end=executor.director.endTime;
												executor.director.task.length=0;
												executor.director.task.taskKind=1;

												String rate = RateUtils.getAvRate( item.getRate() );
												// A mapped rate of "0" means the director's own
												// avRate is used.
												if( rate.equalsIgnoreCase("0") ){
													rate = String.valueOf( executor.director.avRate );
												}
												executor.director.player.getMediaSeeking().setRate( Float.parseFloat( rate ) );

												int count = item.getCount();

												//if task1 can be stepEnable, count only run once
												if( task1_stepEnable ){
													count = 1;
												}

												while( count >=1 ){
													if( executor.director.changeFlag ){
														continue mainLoop;
													}

													// Every repeat replays from the same start position.
													executor.director.player.getMediaSeeking().setCurrentPosition( startPos );
													executor.director.player.getMediaControl().run();
													executor.director.playSync.waitForDone();
													executor.director.player.getMediaControl().pause();
													executor.director.task.length=0;


													count--;
												}
												executor.director.task.taskKind=0;

												if( fragType == 4 && curItem != null ){
													task1_stepEnable = ! executor.director.newWordProvider.hasNewWord( curItem );
												}
												if( task1_stepEnable ){
													continue mainLoop;
												}

												int silenceTime = item.getSilence();
												if( silenceTime>0 ){
													executor.director.currentKind="sep";
													executor.director.task.start=0;
													// Task adds silenceStep per tick: 3 s gives end
													// 3000, about 30 ticks of 100 ms.
													executor.director.task.end=silenceTime*1000;
													executor.director.task.length=0;
													executor.director.task.taskKind=2;
													executor.director.playSync.waitForDone();
													executor.director.task.taskKind=0;
													executor.director.currentKind=item.getItemId();
												}	
											}						
										}

										if( executor.director.currentKind.equalsIgnoreCase("textt") ){
											if( executor.director.changeFlag ){
												continue mainLoop;
											}

											if( fragType == 4 && curItem != null ){
												task1_stepEnable = ! executor.director.newWordProvider.hasNewWord( curItem );
											}
											if( task1_stepEnable ){
												continue mainLoop;
											}

											String textItemXml = null;
											if( curItem != null ){
												textItemXml = buildTextItemXml( curItem, item );
												if(textItemXml != null && textItemXml.length() > 0 ){
													executor.director.synthesizer.speakXML(textItemXml);
													executor.director.speakSync.waitForDone();
													// After speech ends, the worker stays here while
													// paused.
													while( executor.director.state != 1 ){
														try {
															Thread.sleep(100);
														} catch (InterruptedException e) {
														}
													}
												}
											}
										}

										if( executor.director.currentKind.equalsIgnoreCase("sep") ){
											if( executor.director.changeFlag ){
												continue mainLoop;
											}

											if( fragType == 4 && curItem != null ){
												task1_stepEnable = ! executor.director.newWordProvider.hasNewWord( curItem );
											}
											if( task1_stepEnable ){
												continue mainLoop;
											}

											int silenceTime = item.getSilence();
											if( silenceTime > 0 ){				
												executor.director.task.start=0;
												executor.director.task.end=silenceTime*1000;
												executor.director.task.length=0;
												executor.director.task.taskKind=2;
												executor.director.playSync.waitForDone();
												executor.director.task.taskKind=0;
											}
											continue itemLoop;
										}
									}
								}
							}
						}
					}else{
						//groupType.equalsIgnoreCase("dict")
						if( executor.director.changeFlag ){
							continue mainLoop;
						}

						if( fragType == 4 && curItem != null ){
							task1_stepEnable = ! executor.director.newWordProvider.hasNewWord( curItem );
						}
						if( task1_stepEnable ){
							continue mainLoop;
						}
						if( curItem == null ){
							continue groupLoop;
						}

						if( executor.director.changeFlag ){
							continue mainLoop;
						}
						
						// Restarts new-word iteration for this item.
						executor.director.newWordProvider.resetNewWord( curItem );
						
						directorNewWordLoop: while( ( executor.director.currentNewWord = executor.director.newWordProvider.getNextNewWord( curItem ) ) != null ){
							// Cleared per word; wordSkip sets it to jump to the next word.
							executor.director.skipped=false;
							
							if( executor.director.changeFlag ){
								continue mainLoop;
							}
							
							int category = executor.director.dict.getCategory( executor.director.currentNewWord );
							// Words whose category falls outside the user's range are skipped
							// without speaking.
							if( category < executor.director.user.getWordCateStart() || category > executor.director.user.getWordCateTop() ){
								continue directorNewWordLoop;
							}

							executor.director.currentKind = "dict";

							String xslt = null;
							String xml = executor.director.dict.getWordXml( executor.director.currentNewWord );
							if( xml != null ){
								synchronized(executor.director.lock){
									executor.director.wordTrans.setXml( xml );
									xslt = executor.director.wordTrans.getXslt();
								}
							}else{
								synchronized(executor.director.lock){
									StringBuilder tempXml = new StringBuilder();
									tempXml.append("<wordblock><worditem>").append(executor.director.currentNewWord).append("</worditem>");
									tempXml.append("<category>").append(category).append("</category></wordblock>");
									executor.director.wordTrans.setXml( tempXml.toString() );
									xslt = executor.director.wordTrans.getXslt();
								}
							}
							// Word events from here carry flag 1; those for a whole fragment carry
							// 0.
							executor.director.wordsChangeProvider.fireWordsChange(new String[]{executor.director.currentNewWord}, new String[]{xslt} , 1);
							executor.director.recordWord(executor.director.currentNewWord);								

							for( Iterator it1 =  group.getSubGroups().iterator(); it1.hasNext(); ){
								IRunModeSubGroup subGroup = (IRunModeSubGroup)it1.next();
								if( executor.director.changeFlag ){
									continue mainLoop;
								}
								if( executor.director.skipped ){
									continue directorNewWordLoop;
								}

								for( Iterator it2 = subGroup.getLoopGroups().iterator(); it2.hasNext(); ){									
									IRunModeLoopGroup loopGroup = (IRunModeLoopGroup)it2.next();
									if( executor.director.changeFlag ){
										continue mainLoop;
									}
									if( executor.director.skipped ){
										continue directorNewWordLoop;
									}
									executor.groupKind = loopGroup.getKind();

									if( executor.groupKind.equalsIgnoreCase("basicexplain") ){
										for( Iterator it3 = loopGroup.getFragGroups().iterator(); it3.hasNext(); ){
											IRunModeFragGroup fragGroup = (IRunModeFragGroup)it3.next();
											if( executor.director.changeFlag ){
												continue mainLoop;
											}
											if( executor.director.skipped ){
												continue directorNewWordLoop;
											}

											// A frag group containing any "sep" item only produces
											// silences; other groups are spoken as word markup.
											if( fragGroup.getItems("sep").size() > 0 ){
												if( executor.director.changeFlag ){
													continue mainLoop;
												}
												if( executor.director.skipped ){
													continue directorNewWordLoop;
												}
												itemLoop1: for(Iterator it4 = fragGroup.getItems().iterator(); it4.hasNext();){
													IRunModeItem item = (IRunModeItem)it4.next();
													if( executor.director.changeFlag ){
														continue mainLoop;
													}
													if( executor.director.skipped ){
														continue directorNewWordLoop;
													}
													String itemId = item.getItemId();

													if( itemId.equalsIgnoreCase("sep") ){
														if( executor.director.changeFlag ){
															continue mainLoop;
														}
														int silenceTime = item.getSilence();
														if( silenceTime > 0 ){				
															executor.director.task.start=0;
															executor.director.task.end=silenceTime*1000;
															executor.director.task.length=0;
															executor.director.task.taskKind=2;
															executor.director.playSync.waitForDone();
															executor.director.task.taskKind=0;
														}
														continue itemLoop1;
													}
												}
											}else{
												String text = buildWordGroupXml( executor.director.wordTrans.getWordTts(), fragGroup );
												executor.director.task.taskKind=4;
												executor.director.synthesizer.speakXML(text);
												executor.director.speakSync.waitForDone();
												executor.director.task.taskKind=0;

												while( executor.director.state != 1 ){
													try {
														Thread.sleep(100);
													} catch (InterruptedException e) {
													}
												}

											}
										}
									}

									if( executor.groupKind.equalsIgnoreCase("sep") ){
										for( Iterator it3 = loopGroup.getFragGroups().iterator(); it3.hasNext(); ){
											IRunModeFragGroup fragGroup = (IRunModeFragGroup)it3.next();
											if( executor.director.changeFlag ){
												continue mainLoop;
											}
											if( executor.director.skipped ){
												continue directorNewWordLoop;
											}

											itemLoop2: for(Iterator it4 = fragGroup.getItems().iterator(); it4.hasNext();){
												IRunModeItem item = (IRunModeItem)it4.next();
												if( executor.director.changeFlag ){
													continue mainLoop;
												}
												if( executor.director.skipped ){
													continue directorNewWordLoop;
												}
												String itemId = item.getItemId();

												if( itemId.equalsIgnoreCase("sep") ){
													if( executor.director.changeFlag ){
														continue mainLoop;
													}
													int silenceTime = item.getSilence();
													if( silenceTime > 0 ){				
														executor.director.task.start=0;
														executor.director.task.end=silenceTime*1000;
														executor.director.task.length=0;
														executor.director.task.taskKind=2;
														executor.director.playSync.waitForDone();
														executor.director.task.taskKind=0;
													}
													continue itemLoop2;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			if( executor.director.changeFlag ){
				continue mainLoop;
			}
			// Step mode pauses after every fragment; pendingResume makes the next relocation
			// resume playback.
			if( executor.director.stepEnable ){
				setPause(1);
				executor.director.pendingResume = true;
			}				
			Thread.yield();
		}
		// Lets shutdown return.
		executor.director.finished=true;
	}

	private ITextItem curItem=null;
	private int fragType;
}
