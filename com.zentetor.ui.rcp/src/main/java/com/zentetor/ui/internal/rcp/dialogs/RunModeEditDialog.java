/*
 * Provides a resizable, non-blocking dialog in which the user edits a list of run modes and, for
 * the mode selected on the left, that mode's ordered items, then saves everything through a
 * RunModeEditModel. The left table lists modes sorted by sequence. The right table shows the
 * selected mode's items through a detail list bound to the mode selection. Each item column has
 * its own editing support: group, kind and item id form a cascade, where each combo's choices
 * depend on the column to its left and changing one resets the columns to its right. Every edit
 * and button action sets a shared changed flag that the Cancel button consults to offer saving,
 * while the OK path validates every mode and saves, closing only when both succeed.
 */
package com.zentetor.ui.internal.rcp.dialogs;

import com.zentetor.entity.RunModeEntity;
import com.zentetor.entity.RunModeItemEntity;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.ui.internal.models.RunModeEditModel;
import com.swtdesigner.ResourceManager;

import java.util.List;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.BeansObservables;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ObservableMapLabelProvider;
import org.eclipse.jface.databinding.viewers.ViewersObservables;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.internal.WorkbenchPlugin;

/**
 * All edited data lives in the model field. The two viewers only present it and are refreshed by
 * hand after each structural change, because nothing in the model announces list changes.
 */
public class RunModeEditDialog extends Dialog {

	/**
	 * Name of the section, under the workbench plugin's dialog settings, that holds this dialog's
	 * stored size; getDialogSettings creates it on first use.
	 */
	private static final String DIALOG_SETTING_SECTION_NAME="RunModeEditDialog";
	/**
	 * Key strings read by getInitialSize. They are the same names the JFace Dialog base class uses
	 * when it persists bounds, so sizes it stores are found again here.
	 */
	private static final String DIALOG_FONT_DATA="DIALOG_FONT_NAME";
	private static final String DIALOG_WIDTH = "DIALOG_WIDTH";	
	private static final String DIALOG_HEIGHT = "DIALOG_HEIGHT";
	private TableViewer modeTableViewer;
	private Table modeTable;
	
	/**
	 * Observable over the model's modes property; it becomes the input of the mode table in
	 * initDataBindings.
	 */
	private IObservableList modesObservableList;
	
	private TableViewer itemsTableViewer;
	private Table itemsTable;
	
	/**
	 * Detail list of the items property of whichever mode is currently selected. Its contents
	 * switch whenever modeSelection changes, which is how the right table follows the left one.
	 */
	private IObservableList itemsObservableList;
	
	/**
	 * Single selection of the mode table. The add-item handler reads it so that items are only
	 * ever added to a selected mode.
	 */
	private IObservableValue modeSelection;
		
	/**
	 * Owns every mode and item shown here. Each dialog instance creates its own model, and save()
	 * is called only from the OK path of buttonPressed.
	 */
	private RunModeEditModel model=new RunModeEditModel();

	/**
	 * Set to true just before saving and back to false when validation or the save fails. The OK
	 * path closes the dialog only while it is still true.
	 */
	private volatile boolean canClose;
	/**
	 * Both ids lie above CLIENT_ID, so the base Dialog's built-in OK and Cancel handling never
	 * fires for these buttons. buttonPressed handles the two ids itself.
	 */
	private int CANCEL=IDialogConstants.CLIENT_ID+1;
	private int OK=IDialogConstants.CLIENT_ID+2;
	
    /**
     * Dirty flag set by every cell commit and by every add, delete, move or copy. Nothing resets
     * it, so once it is set the Cancel button always asks whether to save first.
     */
    private boolean changed=false;

    /**
     * Sorts modes ascending by sequence. The up and down buttons therefore reorder rows only by
     * having the model change sequence values, followed by a refresh that re-sorts.
     */
    private static class ModeComparator extends ViewerComparator {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ViewerComparator#compare(org.eclipse.jface.viewers.Viewer,
         *      java.lang.Object, java.lang.Object)
         */
        public int compare(Viewer viewer, Object e1, Object e2) {
            final RunModeEntity o1 = (RunModeEntity) e1;
            final RunModeEntity o2 = (RunModeEntity) e2;

            // Worked example: sequences 3 and 5 give 3 - 5 = -2, a negative result, so the mode
            // with sequence 3 is placed above the one with 5.
            return o1.getSequence() - o2.getSequence();
        }
    }

	/**
	 * Lets any mode name be edited in place. One TextCellEditor is created for the column and
	 * reused for every row, and the committed text is written straight to the entity.
	 */
	private class ModeNameEditingSupport extends EditingSupport{
		private CellEditor textEditor;
		
		public ModeNameEditingSupport(TableViewer viewer) {
			super(viewer);
			textEditor=new TextCellEditor(viewer.getTable());
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return textEditor;
		}

		@Override
		protected Object getValue(Object element) {
			return ((RunModeEntity)element).getName();
		}

		@Override
		protected void setValue(Object element, Object value) {
			// Set before the name is written, so even a commit that leaves the text unchanged
			// marks the dialog as changed.
			changed=true;
			((RunModeEntity)element).setName(value.toString());
			// Passing null properties redraws every column of this row, so the new name and its
			// colour appear without a full refresh.
			getViewer().update(element, null);
		}
	}
	/**
	 * Presents the item's integer flags as a checkbox. Any nonzero value is shown as checked, and
	 * a commit stores exactly 1 or 0.
	 */
	private class ItemEnableEditingSupport extends EditingSupport{
		private CellEditor checkboxEditor;

		public ItemEnableEditingSupport(TableViewer viewer) {
			super(viewer);
			checkboxEditor=new CheckboxCellEditor(viewer.getTable());
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return checkboxEditor;
		}

		@Override
		protected Object getValue(Object element) {
			// Example: stored flags 2 opens as checked. Unchecking stores 0 and checking again
			// stores 1, never 2.
			int flags=((RunModeItemEntity)element).getFlags();
			if(flags!=0){
				return true;
			}else{
				return false;
			}
		}

		@Override
		protected void setValue(Object element, Object value) {
			changed=true;
			// CheckboxCellEditor hands back a Boolean, and the if statement unboxes it directly.
			Boolean enabled=(Boolean)value;
			if(enabled){
				((RunModeItemEntity)element).setFlags(1);
			}else{
				((RunModeItemEntity)element).setFlags(0);
			}
			getViewer().update(element, null);
		}
	}
	
	/**
	 * First step of the group, kind and item id cascade. It offers the four group codes in a
	 * read-only combo and resets all dependent fields when the group actually changes.
	 */
	private class ItemGroupEditingSupport extends EditingSupport{

		private ComboBoxViewerCellEditor comboBoxViewerEditor;
		
		public ItemGroupEditingSupport(TableViewer viewer) {
			super(viewer);
			comboBoxViewerEditor = new ComboBoxViewerCellEditor(viewer.getTable(), SWT.READ_ONLY);
			comboBoxViewerEditor.setContenProvider(new ArrayContentProvider());
			// Turns each group code into its localized text, compared ignoring case; an
			// unrecognized code is shown as its raw string.
			comboBoxViewerEditor.setLabelProvider(new LabelProvider(){
	            @Override
	            public String getText(Object element) {
	            	String input=(String)element;
	            	if(input.equalsIgnoreCase("play")){
		            	return Messages.RunModeEditDialog_GroupPlay;
	            	}else if(input.equalsIgnoreCase("text")){
		            	return Messages.RunModeEditDialog_GroupText;
	            	}else if(input.equalsIgnoreCase("dict")){
		            	return Messages.RunModeEditDialog_GroupDict;
	            	}else if(input.equalsIgnoreCase("sep")){
		            	return Messages.RunModeEditDialog_GroupSep;
	            	}else{
	            		return element.toString();
	            	}
	            }
	        });
			// Group choices never depend on the row, so the input is set once here. The kind and
			// item id editors instead replace their input on every edit.
			String[] input=new String[]{"play","text","dict","sep"};
			comboBoxViewerEditor.setInput(input);
		}

		@Override
		protected boolean canEdit(Object element) {
			return true;
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return comboBoxViewerEditor;
		}

		@Override
		protected Object getValue(Object element) {
			// Stored codes are matched ignoring case and returned in lower case, so the value
			// equals one of the combo's input strings and the matching entry is preselected.
			String groupType=((RunModeItemEntity)element).getGroupType();
			if(groupType!=null){
				if(groupType.equalsIgnoreCase("play")){
					return "play";
				}else if(groupType.equalsIgnoreCase("text")){
					return "text";
				}else if(groupType.equalsIgnoreCase("dict")){
					return "dict";
				}else if(groupType.equalsIgnoreCase("sep")){
					return "sep";
				}
			}
			// A missing or unknown group yields a four-space string that matches no combo entry,
			// so the editor opens with nothing selected.
			return "    ";
		}

		@Override
		protected void setValue(Object element, Object value) {
			changed=true;
			// clear stays true unless the old group equals the new one ignoring case. Example:
			// play to text clears the dependants; play to PLAY keeps them.
			boolean clear=true;
			if(value!=null){
				String groupType=(String)value;
				RunModeItemEntity item=(RunModeItemEntity)element;
				String oldGroupType=item.getGroupType();
				if(oldGroupType!=null){
					if(oldGroupType.equalsIgnoreCase(groupType)){
						clear=false;
					}
				}
				// Writes the lower-case code; a value outside the four codes would leave the
				// stored group untouched while the clear below still runs.
				if(groupType.equalsIgnoreCase("play")){
					item.setGroupType("play");
				}
				if(groupType.equalsIgnoreCase("text")){
					item.setGroupType("text");
				}
				if(groupType.equalsIgnoreCase("dict")){
					item.setGroupType("dict");
				}
				if(groupType.equalsIgnoreCase("sep")){
					item.setGroupType("sep");
				}
				// Resets count to 1 and rate and silence to 0. With kind and item id set to null,
				// the item id, rate, count and silence editors all report canEdit false until the
				// user picks a new kind.
				if(clear){
					item.setKind(null);
					item.setItemId(null);
					item.setCount(1);
					item.setRate(0);
					item.setSilence(0);
				}
			}
			getViewer().update(element, null);
		}
	}
	
	/**
	 * Second step of the cascade. The kind is editable only once a group is set, and the combo
	 * offers only the kinds allowed for that group.
	 */
	private class ItemKindEditingSupport extends EditingSupport{

		private ComboBoxViewerCellEditor comboBoxViewerEditor;
		
		public ItemKindEditingSupport(TableViewer viewer) {
			super(viewer);
			comboBoxViewerEditor = new ComboBoxViewerCellEditor(viewer.getTable(), SWT.READ_ONLY);
			comboBoxViewerEditor.setContenProvider(new ArrayContentProvider());
			comboBoxViewerEditor.setLabelProvider(new LabelProvider(){
	            @Override
	            public String getText(Object element) {
	            	String input=(String)element;
	            	if(input.equalsIgnoreCase("play")){
		            	return Messages.RunModeEditDialog_KindPlay;
	            	}else if(input.equalsIgnoreCase("text")){
		            	return Messages.RunModeEditDialog_KindText;
	            	}else if(input.equalsIgnoreCase("basicexplain")){
		            	return Messages.RunModeEditDialog_KindBasicExplain;
	            	}else if(input.equalsIgnoreCase("sep")){
		            	return Messages.RunModeEditDialog_KindSep;
	            	}else{
	            		return element.toString();
	            	}
	            }
	        });
		}

		@Override
		protected boolean canEdit(Object element) {
			// An item with a null or empty group cannot have its kind edited, so a new item must
			// receive a group first.
			String group=((RunModeItemEntity)element).getGroupType();
			if(group!=null&&group.length()>0){
				return true;
			}else{
				return false;
			}
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return comboBoxViewerEditor;
		}

		@Override
		protected Object getValue(Object element) {
			// Besides reading the kind, this replaces the combo input with the kinds allowed for
			// the row's group. EditingSupport calls getValue before putting the value into the
			// editor, so the choices are already correct when the combo opens.
			String groupType=((RunModeItemEntity)element).getGroupType();
			String kind=((RunModeItemEntity)element).getKind();
			if(groupType!=null){
				if(groupType.equalsIgnoreCase("play")){
					// Group play allows play or sep, text allows text or sep, dict allows
					// basicexplain or sep, and sep allows only sep.
					String[] input=new String[]{"play","sep"};
					comboBoxViewerEditor.setInput(input);
					// A stored kind that does not belong to the row's group matches none of these
					// checks and falls through to the placeholder at the end.
					if(kind!=null){
						if(kind.equalsIgnoreCase("play")){
							return "play";
						}else if(kind.equalsIgnoreCase("sep")){
							return "sep";
						}
					}
				}
				if(groupType.equalsIgnoreCase("text")){
					String[] input=new String[]{"text","sep"};
					comboBoxViewerEditor.setInput(input);
					if(kind!=null){
						if(kind.equalsIgnoreCase("text")){
							return "text";
						}else if(kind.equalsIgnoreCase("sep")){
							return "sep";
						}
					}
				}
				if(groupType.equalsIgnoreCase("dict")){
					String[] input=new String[]{"basicexplain","sep"};
					comboBoxViewerEditor.setInput(input);
					if(kind!=null){
						if(kind.equalsIgnoreCase("basicexplain")){
							return "basicexplain";
						}else if(kind.equalsIgnoreCase("sep")){
							return "sep";
						}
					}
				}
				if(groupType.equalsIgnoreCase("sep")){
					String[] input=new String[]{"sep"};
					comboBoxViewerEditor.setInput(input);
					if(kind!=null){
						if(kind.equalsIgnoreCase("sep")){
							return "sep";
						}
					}
				}
			}
			// Four-space placeholder, as in the group column: no combo entry matches it, so
			// nothing is preselected.
			return "    ";
		}

		@Override
		protected void setValue(Object element, Object value) {
			changed=true;
			// Same rule one level down. A different kind clears the item id and resets count to 1,
			// rate to 0 and silence to 0, but keeps the group.
			boolean clear=true;
			if(value!=null){
				String kindType=(String)value;
				RunModeItemEntity item=(RunModeItemEntity)element;
				String oldKindType=item.getKind();
				if(oldKindType!=null){
					if(oldKindType.equalsIgnoreCase(kindType)){
						clear=false;
					}
				}
				if(kindType.equalsIgnoreCase("play")){
					item.setKind("play");
				}
				if(kindType.equalsIgnoreCase("text")){
					item.setKind("text");
				}
				if(kindType.equalsIgnoreCase("basicexplain")){
					item.setKind("basicexplain");
				}
				if(kindType.equalsIgnoreCase("sep")){
					item.setKind("sep");
				}
				if(clear){
					item.setItemId(null);
					item.setCount(1);
					item.setRate(0);
					item.setSilence(0);
				}
			}
			getViewer().update(element, null);
		}
	}
	
	/**
	 * Third step of the cascade. The item id is editable only once a kind is set, and the choices
	 * depend on that kind.
	 */
	private class ItemItemIdEditingSupport extends EditingSupport{

		private ComboBoxViewerCellEditor comboBoxViewerEditor;
		
		public ItemItemIdEditingSupport(TableViewer viewer) {
			super(viewer);
			comboBoxViewerEditor = new ComboBoxViewerCellEditor(viewer.getTable(), SWT.READ_ONLY);
			comboBoxViewerEditor.setContenProvider(new ArrayContentProvider());
			comboBoxViewerEditor.setLabelProvider(new LabelProvider(){
	            @Override
	            public String getText(Object element) {
	            	String input=(String)element;
	            	if(input.equalsIgnoreCase("av")){
		            	return Messages.RunModeEditDialog_ItemAv;
	            	}else if(input.equalsIgnoreCase("textt")){
		            	return Messages.RunModeEditDialog_ItemTextT;
	            	}else if(input.equalsIgnoreCase("worditem")){
		            	return Messages.RunModeEditDialog_ItemWordItem;
	            	}else if(input.equalsIgnoreCase("spell")){
		            	return Messages.RunModeEditDialog_ItemSpell;
	            	}else if(input.equalsIgnoreCase("explains")){
		            	return Messages.RunModeEditDialog_ItemExplainS;
	            	}else if(input.equalsIgnoreCase("sep")){
		            	return Messages.RunModeEditDialog_ItemSep;
	            	}else{
	            		return element.toString();
	            	}
	            }
	        });
		}

		@Override
		protected boolean canEdit(Object element) {
			String kind=((RunModeItemEntity)element).getKind();
			// A null or empty kind disables this column; both happen after a group change clears
			// the kind.
			if(kind!=null&&kind.length()>0){
				return true;
			}else{
				return false;
			}
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return comboBoxViewerEditor;
		}

		@Override
		protected Object getValue(Object element) {
			// Replaces the combo input before returning, as in the kind column. Kind play offers
			// av or sep, text offers textt or sep, basicexplain offers worditem, spell, explains
			// or sep, and sep offers only sep.
			String kind=((RunModeItemEntity)element).getKind();
			String itemId=((RunModeItemEntity)element).getItemId();
			if(kind!=null){
				if(kind.equalsIgnoreCase("play")){
					String[] input=new String[]{"av","sep"};
					comboBoxViewerEditor.setInput(input);
					if(itemId!=null){
						if(itemId.equalsIgnoreCase("av")){
							return "av";
						}else if(itemId.equalsIgnoreCase("sep")){
							return "sep";
						}
					}
				}
				if(kind.equalsIgnoreCase("text")){
					String[] input=new String[]{"textt","sep"};
					comboBoxViewerEditor.setInput(input);
					if(itemId!=null){
						if(itemId.equalsIgnoreCase("textt")){
							return "textt";
						}else if(itemId.equalsIgnoreCase("sep")){
							return "sep";
						}
					}
				}
				if(kind.equalsIgnoreCase("basicexplain")){
					String[] input=new String[]{"worditem","spell","explains","sep"};
					comboBoxViewerEditor.setInput(input);
					if(itemId!=null){
						if(itemId.equalsIgnoreCase("worditem")){
							return "worditem";
						}else if(itemId.equalsIgnoreCase("spell")){
							return "spell";
						}else if(itemId.equalsIgnoreCase("explains")){
							return "explains";
						}else if(itemId.equalsIgnoreCase("sep")){
							return "sep";
						}
					}
				}
				if(kind.equalsIgnoreCase("sep")){
					String[] input=new String[]{"sep"};
					comboBoxViewerEditor.setInput(input);
					if(itemId!=null){
						if(itemId.equalsIgnoreCase("sep")){
							return "sep";
						}
					}
				}
			}
			// Reached when the kind is unknown or the stored item id is not allowed for it; the
			// combo opens without a selection.
			return "    ";
		}

		@Override
		protected void setValue(Object element, Object value) {
			changed=true;
			// Example: worditem to spell resets count to 1, rate to 0 and silence to 0, while
			// spell to SPELL keeps them.
			boolean clear=true;
			if(value!=null){
				String itemId=(String)value;
				RunModeItemEntity item=(RunModeItemEntity)element;
				String oldItemId=item.getItemId();
				if(oldItemId!=null){
					if(oldItemId.equalsIgnoreCase(itemId)){
						clear=false;
					}
				}
				if(itemId.equalsIgnoreCase("av")){
					item.setItemId("av");
				}
				if(itemId.equalsIgnoreCase("textt")){
					item.setItemId("textt");
				}
				if(itemId.equalsIgnoreCase("worditem")){
					item.setItemId("worditem");
				}
				if(itemId.equalsIgnoreCase("spell")){
					item.setItemId("spell");
				}
				if(itemId.equalsIgnoreCase("explains")){
					item.setItemId("explains");
				}
				if(itemId.equalsIgnoreCase("sep")){
					item.setItemId("sep");
				}
				if(clear){
					item.setCount(1);
					item.setRate(0);
					item.setSilence(0);
				}
			}
			getViewer().update(element, null);
		}
	}
	
	/**
	 * Shows the integer rate as one of eight named speeds. Each code's position in the input list
	 * equals its stored value, from 0 for current up to 7 for fastest.
	 */
	private class ItemRateEditingSupport extends EditingSupport{

		private ComboBoxViewerCellEditor comboBoxViewerEditor;
		
		public ItemRateEditingSupport(TableViewer viewer) {
			super(viewer);
			comboBoxViewerEditor = new ComboBoxViewerCellEditor(viewer.getTable(), SWT.READ_ONLY);
			comboBoxViewerEditor.setContenProvider(new ArrayContentProvider());
			comboBoxViewerEditor.setLabelProvider(new LabelProvider(){
	            @Override
	            public String getText(Object element) {
	            	String input=(String)element;
	            	if(input.equalsIgnoreCase("current")){
		            	return Messages.RunModeEditDialog_RateCurrent;
	            	}else if(input.equalsIgnoreCase("slowest")){
		            	return Messages.RunModeEditDialog_RateSlowest;
	            	}else if(input.equalsIgnoreCase("slower")){
		            	return Messages.RunModeEditDialog_RateSlower;
	            	}else if(input.equalsIgnoreCase("slow")){
		            	return Messages.RunModeEditDialog_RateSlow;
	            	}else if(input.equalsIgnoreCase("normal")){
		            	return Messages.RunModeEditDialog_RateNormal;
	            	}else if(input.equalsIgnoreCase("fast")){
		            	return Messages.RunModeEditDialog_RateFast;
	            	}else if(input.equalsIgnoreCase("faster")){
		            	return Messages.RunModeEditDialog_RateFaster;
	            	}else if(input.equalsIgnoreCase("fastest")){
		            	return Messages.RunModeEditDialog_RateFastest;
	            	}else{
	            		return element.toString();
	            	}
	            }
	        });
			String[] input=new String[]{"current","slowest","slower","slow","normal","fast","faster","fastest"};
			comboBoxViewerEditor.setInput(input);
		}

		@Override
		protected boolean canEdit(Object element) {
			// Rate applies only to a real item: a null, empty or sep item id disables the column.
			String itemId=((RunModeItemEntity)element).getItemId();
			if(itemId!=null&&itemId.length()>0){
				if(itemId.equalsIgnoreCase("sep")){
					return false;
				}
				return true;
			}else{
				return false;
			}
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return comboBoxViewerEditor;
		}

		@Override
		protected Object getValue(Object element) {
			// Values 0 to 7 map to their code; anything else is shown as current. Example: a
			// stored rate of 9 opens as current, and committing it unchanged writes 0.
			int rate=((RunModeItemEntity)element).getRate();
			if(rate==0){
				return "current";
			}else if(rate==1){
				return "slowest";
			}else if(rate==2){
				return "slower";
			}else if(rate==3){
				return "slow";
			}else if(rate==4){
				return "normal";
			}else if(rate==5){
				return "fast";
			}else if(rate==6){
				return "faster";
			}else if(rate==7){
				return "fastest";
			}
			return "current";
		}

		@Override
		protected void setValue(Object element, Object value) {
			// The flag is set before the null check, so a commit with no selected value still
			// marks the dialog as changed.
			changed=true;
			if(value!=null){
				String rate=(String)value;
				RunModeItemEntity item=(RunModeItemEntity)element;
				// Inverse of getValue: current becomes 0, slowest 1, and so on up to fastest 7. At
				// most one branch matches because the codes are distinct.
				if(rate.equalsIgnoreCase("current")){
					item.setRate(0);
				}
				if(rate.equalsIgnoreCase("slowest")){
					item.setRate(1);
				}
				if(rate.equalsIgnoreCase("slower")){
					item.setRate(2);
				}
				if(rate.equalsIgnoreCase("slow")){
					item.setRate(3);
				}
				if(rate.equalsIgnoreCase("normal")){
					item.setRate(4);
				}
				if(rate.equalsIgnoreCase("fast")){
					item.setRate(5);
				}
				if(rate.equalsIgnoreCase("faster")){
					item.setRate(6);
				}
				if(rate.equalsIgnoreCase("fastest")){
					item.setRate(7);
				}
			}
			getViewer().update(element, null);
		}
	}
	
	/**
	 * Offers repeat counts 1 to 6 as Integer objects. The plain LabelProvider shows each through
	 * toString.
	 */
	private class ItemCountEditingSupport extends EditingSupport{

		private ComboBoxViewerCellEditor comboBoxViewerEditor;
		
		public ItemCountEditingSupport(TableViewer viewer) {
			super(viewer);
			comboBoxViewerEditor = new ComboBoxViewerCellEditor(viewer.getTable(), SWT.READ_ONLY);
			comboBoxViewerEditor.setContenProvider(new ArrayContentProvider());
			comboBoxViewerEditor.setLabelProvider(new LabelProvider());
			Integer[] input=new Integer[]{1,2,3,4,5,6};
			comboBoxViewerEditor.setInput(input);
		}

		@Override
		protected boolean canEdit(Object element) {
			// Same condition as the rate column: count is disabled for a null, empty or sep item
			// id.
			String itemId=((RunModeItemEntity)element).getItemId();
			if(itemId!=null&&itemId.length()>0){
				if(itemId.equalsIgnoreCase("sep")){
					return false;
				}
				return true;
			}else{
				return false;
			}
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return comboBoxViewerEditor;
		}

		@Override
		protected Object getValue(Object element) {
			// Autoboxed to Integer so it can equal an entry of the Integer input. A stored count
			// outside 1 to 6 matches none and opens unselected.
			int count=((RunModeItemEntity)element).getCount();
			return count;
		}

		@Override
		protected void setValue(Object element, Object value) {
			changed=true;
			if(value!=null){
				// A null value, which occurs when nothing is selected, leaves the count unchanged
				// but still marks the dialog as changed.
				Integer count=(Integer)value;
				RunModeItemEntity item=(RunModeItemEntity)element;
				item.setCount(count);
			}
			getViewer().update(element, null);
		}
	}
	
	/**
	 * Offers silence values 0 to 10 as Integer objects, shown through toString.
	 */
	private class ItemSilenceEditingSupport extends EditingSupport{

		private ComboBoxViewerCellEditor comboBoxViewerEditor;
		
		public ItemSilenceEditingSupport(TableViewer viewer) {
			super(viewer);
			comboBoxViewerEditor = new ComboBoxViewerCellEditor(viewer.getTable(), SWT.READ_ONLY);
			comboBoxViewerEditor.setContenProvider(new ArrayContentProvider());
			comboBoxViewerEditor.setLabelProvider(new LabelProvider());
			Integer[] input=new Integer[]{0,1,2,3,4,5,6,7,8,9,10};
			comboBoxViewerEditor.setInput(input);
		}

		@Override
		protected boolean canEdit(Object element) {
			// Unlike rate and count, silence is editable for any non-null item id, including sep
			// and the empty string.
			String itemId=((RunModeItemEntity)element).getItemId();
			if(itemId!=null){
				return true;
			}else{
				return false;
			}
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return comboBoxViewerEditor;
		}

		@Override
		protected Object getValue(Object element) {
			int silence=((RunModeItemEntity)element).getSilence();
			return silence;
		}

		@Override
		protected void setValue(Object element, Object value) {
			changed=true;
			if(value!=null){
				Integer silence=(Integer)value;
				RunModeItemEntity item=(RunModeItemEntity)element;
				item.setSilence(silence);
			}
			getViewer().update(element, null);
		}
	}
	
	/**
	 * Label and colour provider for the single mode column. It paints the name red when the mode
	 * reports itself invalid.
	 */
	class ColorLabelProvider extends ObservableMapLabelProvider implements ITableColorProvider {
		/**
		 * System red obtained through ResourceManager; only getForeground uses it.
		 */
		Color error=ResourceManager.getColor(SWT.COLOR_RED);
		
		ColorLabelProvider(IObservableMap[] attributes) {
		      super(attributes);
		}

		/**
		 * Null keeps the table's default background for every cell.
		 */
		public Color getBackground(Object element, int property) {
			return null;
		}

		public Color getForeground(Object element, int property) {
			// Validity is read from the entity on each repaint, so the colour reflects getValid as
			// of the last refresh; checkValid refreshes for exactly that reason.
			if(property==0){
				RunModeEntity mode=(RunModeEntity)element;
				boolean valid=mode.getValid();
				if(!valid){
					return error;
				}
			}
			return null;
		}

		// The models fire no list changes, so modes added in this dialog are missing from the
		// content provider's known elements and the observed map; the name is read directly.
		@Override
		public String getColumnText(Object element, int columnIndex) {
			return ((RunModeEntity)element).getName();
		}
		
	}

	/**
	 * Renders the seven item columns from the entity's codes, turning each code into its localized
	 * label. The column indexes must follow the TableViewerColumn order in createDialogArea.
	 */
	class ItemLabelProvider extends ObservableMapLabelProvider{
		
		ItemLabelProvider(IObservableMap[] attributes) {
		      super(attributes);
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if(element!=null){
				RunModeItemEntity item=(RunModeItemEntity)element;
				if(columnIndex==0){
					int flags=item.getFlags();
					// Only exactly 1 shows as enabled; the checkbox editor only ever writes 0 or
					// 1.
					if(flags==1){
						return "[√]";
					}else{
						return "[X]";
					}
				}
				if(columnIndex==1){
					// Group codes are matched ignoring case; a null or unknown group falls through
					// to the final return.
					String groupType=item.getGroupType();
					if(groupType!=null){
						if(groupType.equalsIgnoreCase("play")){
							return Messages.RunModeEditDialog_GroupPlay;
						}else if(groupType.equalsIgnoreCase("text")){
							return Messages.RunModeEditDialog_GroupText;
						}else if(groupType.equalsIgnoreCase("dict")){
							return Messages.RunModeEditDialog_GroupDict;
						}else if(groupType.equalsIgnoreCase("sep")){
							return Messages.RunModeEditDialog_GroupSep;
						}
					}
				}
				if(columnIndex==2){
					String kind=item.getKind();
					if(kind!=null){
						if(kind.equalsIgnoreCase("play")){
							return Messages.RunModeEditDialog_KindPlay;
						}else if(kind.equalsIgnoreCase("text")){
							return Messages.RunModeEditDialog_KindText;
						}else if(kind.equalsIgnoreCase("basicexplain")){
							return Messages.RunModeEditDialog_KindBasicExplain;
						}else if(kind.equalsIgnoreCase("sep")){
							return Messages.RunModeEditDialog_KindSep;
						}
					}
				}
				if(columnIndex==3){
					String itemId=item.getItemId();
					if(itemId!=null){
						if(itemId.equalsIgnoreCase("av")){
							return Messages.RunModeEditDialog_ItemAv;
						}else if(itemId.equalsIgnoreCase("textt")){
							return Messages.RunModeEditDialog_ItemTextT;
						}else if(itemId.equalsIgnoreCase("worditem")){
							return Messages.RunModeEditDialog_ItemWordItem;
						}else if(itemId.equalsIgnoreCase("spell")){
							return Messages.RunModeEditDialog_ItemSpell;
						}else if(itemId.equalsIgnoreCase("explains")){
							return Messages.RunModeEditDialog_ItemExplainS;
						}else if(itemId.equalsIgnoreCase("sep")){
							return Messages.RunModeEditDialog_ItemSep;
						}
					}
				}
				if(columnIndex==4){
					String itemId=item.getItemId();
					// Separator items show a dash for rate, and likewise for count below, because
					// those two editors are disabled for them.
					if(itemId!=null&&itemId.equalsIgnoreCase("sep")){
						return "-";
					}
					// Rates 0 to 7 map to the eight speed labels; any other value falls through to
					// the observed property at the end.
					int rate=item.getRate();
					if(rate==0){
						return Messages.RunModeEditDialog_RateCurrent;
					}else if(rate==1){
						return Messages.RunModeEditDialog_RateSlowest;
					}else if(rate==2){
						return Messages.RunModeEditDialog_RateSlower;
					}else if(rate==3){
						return Messages.RunModeEditDialog_RateSlow;
					}else if(rate==4){
						return Messages.RunModeEditDialog_RateNormal;
					}else if(rate==5){
						return Messages.RunModeEditDialog_RateFast;
					}else if(rate==6){
						return Messages.RunModeEditDialog_RateFaster;
					}else if(rate==7){
						return Messages.RunModeEditDialog_RateFastest;
					}
				}
				if(columnIndex==5){
					String itemId=item.getItemId();
					if(itemId!=null&&itemId.equalsIgnoreCase("sep")){
						return "-";
					}
					// Read directly: items added in this dialog are not in the observed map.
					return String.valueOf(item.getCount());
				}
				// Silence is shown as a number for every item, separators included, matching its
				// editor's wider canEdit rule.
				if(columnIndex==6){
					return String.valueOf(item.getSilence());
				}
			}
			// Anything not handled above, such as unknown codes, is shown from the observed
			// property at this column index.
			return super.getColumnText(element, columnIndex);
		}
		
	}

	/**
	 * Uses a title bar and resize border without a close box. Because blocking is turned off,
	 * open() returns without waiting for the user.
	 */
	public RunModeEditDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.TITLE|SWT.RESIZE);
		// change the dialog bocking model to non-block
		setBlockOnOpen(false);
		// The model receives the current user id at construction, before initDataBindings reads
		// its modes property.
		model.setUserId(ZentetorPlugin.getDefault().getUserId());
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Lays out a wrapping tip label above a sash form. The left side holds the mode toolbar
		// and table; the right side holds the item toolbar and a seven-column editable table.
		// Bindings are attached only after both viewers exist.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout containerGridLayout = (GridLayout) container.getLayout();
		containerGridLayout.marginHeight = 5;
		containerGridLayout.marginWidth = 5;
		
		Label tipsLabel = new Label(container, SWT.WRAP);
		tipsLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		tipsLabel.setText(Messages.RunModeEditDialog_TipsLabel_Text);
		
		SashForm sashForm = new SashForm(container, SWT.NONE);
		sashForm.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Composite modeComposite = new Composite(sashForm, SWT.NONE);
		GridLayout modeGridLayout = new GridLayout(1, false);
		modeGridLayout.verticalSpacing=2;
		modeGridLayout.marginWidth=0;
		modeGridLayout.marginHeight=0;
		modeComposite.setLayout(modeGridLayout);
		
		Composite modeButtonsComposite = new Composite(modeComposite, SWT.NONE);
		GridData modeButtonsGridData=new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		modeButtonsGridData.heightHint=28;
		modeButtonsComposite.setLayoutData(modeButtonsGridData);
		// Six columns put the label and the five mode buttons on a single row.
		GridLayout modeButtonsGridLayout = new GridLayout(6, false);
		modeButtonsGridLayout.marginWidth=0;
		modeButtonsGridLayout.marginHeight=0;
		modeButtonsGridLayout.horizontalSpacing=2;
		modeButtonsGridLayout.verticalSpacing=0;
		modeButtonsComposite.setLayout(modeButtonsGridLayout);
		
		Label modeLabel = new Label(modeButtonsComposite, SWT.NONE);
		modeLabel.setText(Messages.RunModeEditDialog_ModeLabel_Text);
		
		Button addModeButton = new Button(modeButtonsComposite, SWT.NONE);
		addModeButton.setToolTipText(Messages.RunModeEditDialog_AddModeButton_ToolTipText);
		addModeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection index is -1 when no row is selected and is passed to addMode
				// unchanged. The refresh re-sorts by sequence before the returned mode is selected
				// and revealed.
				int curIndex=modeTableViewer.getTable().getSelectionIndex();
				RunModeEntity mode=model.addMode(curIndex);
				changed=true;
				modeTableViewer.refresh();
				// Selecting the new mode also switches the right table to its items through the
				// detail list.
				if(mode!=null){
					modeTableViewer.setSelection(new StructuredSelection(mode),true);
				}
			}
		});
		addModeButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/Add.gif"));
		
		Button delModeButton = new Button(modeButtonsComposite, SWT.NONE);
		delModeButton.setToolTipText(Messages.RunModeEditDialog_DelModeButton_ToolTipText);
		delModeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel=(IStructuredSelection)modeTableViewer.getSelection();
				// Delete, move and copy act only on the first selected mode; without a selection
				// the button does nothing.
				if(sel.getFirstElement()!=null){
					RunModeEntity mode=(RunModeEntity)sel.getFirstElement();
					model.deleteMode(mode);
					changed=true;
					modeTableViewer.refresh();
				}
			}
		});
		delModeButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/Del.gif"));
		
		Button upModeButton = new Button(modeButtonsComposite, SWT.NONE);
		upModeButton.setToolTipText(Messages.RunModeEditDialog_UpModeButton_ToolTipText);
		upModeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel=(IStructuredSelection)modeTableViewer.getSelection();
				if(sel.getFirstElement()!=null){
					RunModeEntity mode=(RunModeEntity)sel.getFirstElement();
					// The model moves the mode; the refresh then re-sorts the rows by their new
					// sequence values through ModeComparator.
					model.upMode(mode);
					changed=true;
					modeTableViewer.refresh();
				}
			}
		});
		upModeButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/Up.gif"));
		
		Button downModeButton = new Button(modeButtonsComposite, SWT.NONE);
		downModeButton.setToolTipText(Messages.RunModeEditDialog_DownModeButton_ToolTipText);
		downModeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel=(IStructuredSelection)modeTableViewer.getSelection();
				if(sel.getFirstElement()!=null){
					RunModeEntity mode=(RunModeEntity)sel.getFirstElement();
					model.downMode(mode);
					changed=true;
					modeTableViewer.refresh();
				}
			}
		});
		downModeButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/Down.gif"));

		Button copyModeButton=new Button(modeButtonsComposite,SWT.NONE);
		copyModeButton.setToolTipText(Messages.RunModeEditDialog_CopyModeButton_ToolTipText);
		copyModeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel=(IStructuredSelection)modeTableViewer.getSelection();
				if(sel.getFirstElement()!=null){
					RunModeEntity mode=(RunModeEntity)sel.getFirstElement();
					// A returned copy is selected and revealed, which switches the items table to
					// the copy's items.
					RunModeEntity newMode=model.copyMode(mode);
					changed=true;
					modeTableViewer.refresh();
					if(newMode!=null){
						modeTableViewer.setSelection(new StructuredSelection(newMode),true);
					}
				}
			}
		});
		copyModeButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/Copy.gif"));
		
		// Single-column table with no header. The comparator set here keeps rows in sequence order
		// on every refresh.
		modeTableViewer=new TableViewer(modeComposite,SWT.FULL_SELECTION | SWT.BORDER);
        modeTableViewer.setComparator(new ModeComparator());
		modeTable=modeTableViewer.getTable();
		modeTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		TableViewerColumn modeNameTableViewerColumn = new TableViewerColumn(modeTableViewer, SWT.NONE);
		TableColumn modeNameTableColumn = modeNameTableViewerColumn.getColumn();
		modeNameTableColumn.setWidth(150);
		modeNameTableViewerColumn.setEditingSupport(new ModeNameEditingSupport(modeTableViewer));
		
		Composite itemsComposite = new Composite(sashForm, SWT.NONE);
		GridLayout itemsGridLayout = new GridLayout(1, false);
		itemsGridLayout.verticalSpacing=2;
		itemsGridLayout.marginWidth=0;
		itemsGridLayout.marginHeight=0;
		itemsComposite.setLayout(itemsGridLayout);
		
		Composite itemsButtonsComposite = new Composite(itemsComposite, SWT.NONE);
		// Five columns hold the label and four item buttons; there is no copy action for items.
		GridLayout itemsButtonsGridLayout = new GridLayout(5, false);
		itemsButtonsGridLayout.horizontalSpacing=2;
		itemsButtonsGridLayout.marginWidth=0;
		itemsButtonsGridLayout.verticalSpacing=0;
		itemsButtonsGridLayout.marginHeight=0;
		itemsButtonsComposite.setLayout(itemsButtonsGridLayout);
		GridData itemsButtonsGridData=new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		itemsButtonsGridData.heightHint=28;
		itemsButtonsComposite.setLayoutData(itemsButtonsGridData);
		
		Label itemsLabel = new Label(itemsButtonsComposite, SWT.NONE);
		itemsLabel.setText(Messages.RunModeEditDialog_ItemsLabel_Text);
		
		Button addItemButton = new Button(itemsButtonsComposite, SWT.NONE);
		addItemButton.setToolTipText(Messages.RunModeEditDialog_AddItemButton_ToolTipText);
		addItemButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Items are added only when a mode is selected. The selected item row index, or -1
				// when none, tells the model where to insert.
				RunModeEntity curMode=(RunModeEntity)modeSelection.getValue();
				if(curMode!=null){
					int curIndex=itemsTableViewer.getTable().getSelectionIndex();
					model.addItem(curMode,curIndex);
					changed=true;
					// Both tables are refreshed: the items table to show the new row, and the mode
					// table so its validity colour is repainted after the item list changed.
					itemsTableViewer.refresh();
					modeTableViewer.refresh();
				}
			}
		});
		addItemButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/Add.gif"));
		
		Button delItemButton = new Button(itemsButtonsComposite, SWT.NONE);
		delItemButton.setToolTipText(Messages.RunModeEditDialog_DelItemButton_ToolTipText);
		delItemButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel=(IStructuredSelection)itemsTableViewer.getSelection();
				if(sel.getFirstElement()!=null){
					RunModeItemEntity item=(RunModeItemEntity)sel.getFirstElement();
					// Deletion also refreshes the mode table, so a mode's red or default colour
					// follows the change.
					model.deleteItem(item);
					changed=true;
					itemsTableViewer.refresh();
					modeTableViewer.refresh();
				}
			}
		});
		delItemButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/Del.gif"));
		
		Button upItemButton = new Button(itemsButtonsComposite, SWT.NONE);
		upItemButton.setToolTipText(Messages.RunModeEditDialog_UpItemButton_ToolTipText);
		upItemButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel=(IStructuredSelection)itemsTableViewer.getSelection();
				if(sel.getFirstElement()!=null){
					RunModeItemEntity item=(RunModeItemEntity)sel.getFirstElement();
					// Moving an item refreshes only the items table; the mode table keeps its
					// current paint.
					model.upItem(item);
					changed=true;
					itemsTableViewer.refresh();
				}
			}
		});
		upItemButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/Up.gif"));
		
		Button downItemButton = new Button(itemsButtonsComposite, SWT.NONE);
		downItemButton.setToolTipText(Messages.RunModeEditDialog_DownItemButton_ToolTipText);
		downItemButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection sel=(IStructuredSelection)itemsTableViewer.getSelection();
				if(sel.getFirstElement()!=null){
					RunModeItemEntity item=(RunModeItemEntity)sel.getFirstElement();
					model.downItem(item);
					changed=true;
					itemsTableViewer.refresh();
				}
			}
		});
		downItemButton.setImage(ResourceManager.getPluginImage("com.zentetor.ui.rcp", "icons/full/etool16/Down.gif"));
		
		itemsTableViewer=new TableViewer(itemsComposite,SWT.FULL_SELECTION | SWT.BORDER);
		itemsTable=itemsTableViewer.getTable();
		itemsTable.setLinesVisible(true);
		itemsTable.setHeaderVisible(true);
		itemsTable.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Creation order fixes the column indexes 0 to 6 that ItemLabelProvider switches on:
		// enable, group, kind, item, rate, count, silence.
		TableViewerColumn enableTableViewerColumn = new TableViewerColumn(itemsTableViewer, SWT.NONE);
		TableColumn enableTableColumn = enableTableViewerColumn.getColumn();
		enableTableColumn.setWidth(60);
		enableTableColumn.setText(Messages.RunModeEditDialog_EnableTableColumn_Text);
		enableTableViewerColumn.setEditingSupport(new ItemEnableEditingSupport(itemsTableViewer));
		
		TableViewerColumn groupTableViewerColumn = new TableViewerColumn(itemsTableViewer, SWT.NONE);
		TableColumn groupTableColumn = groupTableViewerColumn.getColumn();
		groupTableColumn.setWidth(50);
		groupTableColumn.setText(Messages.RunModeEditDialog_GroupTableColumn_Text);
		groupTableViewerColumn.setEditingSupport(new ItemGroupEditingSupport(itemsTableViewer));
		
		TableViewerColumn kindTableViewerColumn = new TableViewerColumn(itemsTableViewer, SWT.NONE);
		TableColumn kindTableColumn = kindTableViewerColumn.getColumn();
		kindTableColumn.setWidth(50);
		kindTableColumn.setText(Messages.RunModeEditDialog_KindTableColumn_Text);
		kindTableViewerColumn.setEditingSupport(new ItemKindEditingSupport(itemsTableViewer));
		
		TableViewerColumn itemTableViewerColumn = new TableViewerColumn(itemsTableViewer, SWT.NONE);
		TableColumn itemTableColumn = itemTableViewerColumn.getColumn();
		itemTableColumn.setWidth(60);
		itemTableColumn.setText(Messages.RunModeEditDialog_ItemTableColumn_Text);
		itemTableViewerColumn.setEditingSupport(new ItemItemIdEditingSupport(itemsTableViewer));
		
		TableViewerColumn rateTableViewerColumn = new TableViewerColumn(itemsTableViewer, SWT.NONE);
		TableColumn rateTableColumn = rateTableViewerColumn.getColumn();
		rateTableColumn.setWidth(60);
		rateTableColumn.setText(Messages.RunModeEditDialog_RateTableColumn_Text);
		rateTableViewerColumn.setEditingSupport(new ItemRateEditingSupport(itemsTableViewer));
		
		TableViewerColumn countTableViewerColumn = new TableViewerColumn(itemsTableViewer, SWT.NONE);
		TableColumn countTableColumn = countTableViewerColumn.getColumn();
		countTableColumn.setWidth(60);
		countTableColumn.setText(Messages.RunModeEditDialog_CountTableColumn_Text);
		countTableViewerColumn.setEditingSupport(new ItemCountEditingSupport(itemsTableViewer));
		
		TableViewerColumn silenceTableViewerColumn = new TableViewerColumn(itemsTableViewer, SWT.NONE);
		TableColumn silenceTableColumn = silenceTableViewerColumn.getColumn();
		silenceTableColumn.setWidth(60);
		silenceTableColumn.setText(Messages.RunModeEditDialog_SilenceTableColumn_Text);
		silenceTableViewerColumn.setEditingSupport(new ItemSilenceEditingSupport(itemsTableViewer));
		
		// Relative weights: the mode side gets about 37 percent of the width and the item side
		// about 63 percent, since 209 of 571 is roughly 0.37.
		sashForm.setWeights(new int[] {209, 362});
	
		// Must come after both viewers are created, since it sets their content providers, label
		// providers and inputs.
		initDataBindings();
		return container;
	}
	
	/**
	 * Returning false makes the window ignore Escape and close requests from the window system, so
	 * the dialog ends only through its two buttons.
	 */
	@Override
	protected boolean canHandleShellCloseEvent() {
		return false;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Without changes Cancel closes at once. With changes the user is asked whether to save.
		if(buttonId==CANCEL){//取消
			if(changed){
				boolean save=MessageDialog.openConfirm(Display.getDefault().getActiveShell(), Messages.RunModeEditDialog_SaveMsgDlgTitle, Messages.RunModeEditDialog_SaveMsgDlgMessage);
				// Agreeing re-enters this method with the OK id, so validation and saving run. If
				// either fails, the dialog stays open even though Cancel was pressed.
				if(save)
					//确认
					buttonPressed(OK);
				else
					//取消
					super.cancelPressed();
			}else{
				super.cancelPressed();
			}
		}
		if(buttonId==OK){//确定
			// OK first checks every mode. An invalid mode shows an information message and leaves
			// the dialog open for correction.
			boolean valid=checkValid();
			if(valid){
				// Set before save so that a RuntimeException from save can clear it again; the
				// exception text is then shown and the dialog stays open.
				canClose=true;
				try{
					model.save();
				}catch(RuntimeException e){
					MessageDialog.openError(Display.getDefault().getActiveShell(), Messages.RunModeEditDialog_SaveMsgDlgTitle, e.toString());
					canClose=false;
				}
			}else{
				MessageDialog.openInformation(Display.getDefault().getActiveShell(), Messages.RunModeEditDialog_ValidateMsgDlg_Title, Messages.RunModeEditDialog_ValidateMsgDlg_Message);
				canClose=false;
			}
			if(canClose){
				// okPressed sets the return code to OK and closes the window.
				super.okPressed();
			}
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Cancel is created first and OK second. Both ask to be the default, so OK, created last,
		// ends up as the shell's default button.
		createButton(parent, CANCEL, Messages.RunModeEditDialog_CancelButtonLabel, true);
		createButton(parent, OK, Messages.RunModeEditDialog_OkButtonLabel, true);
	}
	
	/**
	 * Returns false if any mode reports invalid; an empty mode list counts as valid. The refresh
	 * first lets the table recolour invalid names before the message appears.
	 */
	private boolean checkValid(){
		modeTableViewer.refresh();//先刷新表住，以便校验有效性
		//校验
		boolean allValid=true;
		List<RunModeEntity> modes=model.getModes();
		for(RunModeEntity mode:modes){
			boolean valid=mode.getValid();
			if(!valid){
				allValid=false;
			}
		}
		return allValid;
	}
	
	/**
	 * Each content provider is set before observeMaps, because the maps track that provider's
	 * known elements, and before setInput. The returned context holds no bindings; the viewers are
	 * driven only by observables.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		ObservableListContentProvider modeListContentProvider = new ObservableListContentProvider();
		modeTableViewer.setContentProvider(modeListContentProvider);
		IObservableMap[] modesObservableMaps = BeansObservables.observeMaps(modeListContentProvider.getKnownElements(), RunModeEntity.class, new String[]{"name"});
		modeTableViewer.setLabelProvider(new ColorLabelProvider(modesObservableMaps));
		modesObservableList = BeansObservables.observeList(model, "modes");
		modeTableViewer.setInput(modesObservableList);
		ObservableListContentProvider itemsListContentProvider = new ObservableListContentProvider();
		itemsTableViewer.setContentProvider(itemsListContentProvider);
		// Observes seven item properties in the same order as the table columns, so
		// super.getColumnText can fall back to the matching property for codes the label provider
		// does not handle.
		IObservableMap[] itemsObservableMaps = BeansObservables.observeMaps(itemsListContentProvider.getKnownElements(), RunModeItemEntity.class, new String[]{"flags","groupType","kind","itemId","rate","count","silence"});
		itemsTableViewer.setLabelProvider(new ItemLabelProvider(itemsObservableMaps));
		// The item table's input is the items property of whichever mode is selected, so changing
		// the mode selection swaps the right table's rows.
		modeSelection=ViewersObservables.observeSingleSelection(modeTableViewer);
		itemsObservableList=BeansObservables.observeDetailList(modeSelection, "items",RunModeItemEntity.class);
		itemsTableViewer.setInput(itemsObservableList);
		return bindingContext;
	}	
	
	@Override
	protected Point getInitialSize() {
		// Defaults to 700 by 500. Stored values are used only when the bounds strategy includes
		// persisting size and the dialog font matches the one in use when they were stored.
		Point result=new Point(700,500);
        if ((getDialogBoundsStrategy() & DIALOG_PERSISTSIZE) != 0) {
            IDialogSettings settings = getDialogBoundsSettings();
            if (settings != null) {
                boolean useStoredBounds = true;

                String previousDialogFontData = settings.get(DIALOG_FONT_DATA);
                // Only the first FontData is compared. A different font leaves useStoredBounds
                // false and keeps the 700 by 500 default.
                if (previousDialogFontData != null && previousDialogFontData.length() > 0) {
                    // if the dialog font changed, do not use previous settings
                    final FontData[] fontDatas = JFaceResources.getDialogFont().getFontData();
                    if (fontDatas.length > 0) {
                        String currentDialogFontData = fontDatas[0].toString();
                        useStoredBounds = currentDialogFontData.equalsIgnoreCase(previousDialogFontData);
                    }
                }

                if (useStoredBounds) {
                    try {
                        // Example: a stored width of 820 with a height equal to
                        // DIALOG_DEFAULT_BOUNDS gives 820 by 500.
                        int width = settings.getInt(DIALOG_WIDTH);
                        if (width != DIALOG_DEFAULT_BOUNDS) {
                            result.x = width;
                        }

                        int height = settings.getInt(DIALOG_HEIGHT);
                        if (height != DIALOG_DEFAULT_BOUNDS) {
                            result.y = height;
                        }
                    } catch (NumberFormatException e) {
                        // don't support warnings for now
                    }
                }
            }
        }
        return result;
	}
	
	protected IDialogSettings getDialogSettings() {
		// Uses the workbench plugin's dialog settings store and adds this dialog's section the
		// first time it is missing, so the method never returns null.
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
        IDialogSettings section = workbenchSettings.getSection(DIALOG_SETTING_SECTION_NAME);
        if (section == null) {
            section = workbenchSettings.addNewSection(DIALOG_SETTING_SECTION_NAME);
        }
        return section;
	}
	
    protected IDialogSettings getDialogBoundsSettings() {
        // Supplying a section here is what turns on bound persistence in the base Dialog, whose
        // default returns no settings.
        return getDialogSettings();
    }
}
