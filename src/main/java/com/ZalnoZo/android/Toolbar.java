/*
 * Horizontal bar of ToolbarButton children in which at most one button is active at a time.
 * initialize must run after the children exist, so that each button knows its bar and routes taps
 * to select. select asks an optional listener before a change and tells it afterwards, while
 * setSelectedButton makes the same change silently. Both track the choice in current.
 */
package com.ZalnoZo.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Toolbar extends LinearLayout {
	public Toolbar(Context context) {
		this(context, null);
	}
	public Toolbar(Context context, AttributeSet attrs){
		super(context, attrs);
		//设置横向排列，为工具条用
		setOrientation(LinearLayout.HORIZONTAL);
	}

	//当前选中的子节点
	private ToolbarButton current = null;
	
	/**
	 * 初始化工具条
	 * 设置子节点按钮的所属工具条
	 */
	public void initialize() {
		int count = this.getChildCount();
		for (int i=0; i<count; i++) {
			// Every child must be a ToolbarButton, or the cast throws.
			ToolbarButton button = (ToolbarButton)this.getChildAt(i);
			if (button != null) {
				button.setToolbar(this);
			}
		}
	}
	
	/**
	 * 选择指定索引的子节点
	 * @param index
	 */
	public void select(int index) {
		// An index outside the children gives null, whose index is -1, so the selection is
		// cleared.
		ToolbarButton button = (ToolbarButton)this.getChildAt(index);
		this.select(button);
	}

	/**
	 * 选择指定的子节点
	 * @param button
	 */
	public void select(ToolbarButton button) {
		int oldIndex = -1;
		if (current != null) {
			oldIndex = this.indexOfChild(current);
		}
		int newIndex = this.indexOfChild(button);
		//当新老节点相异
		if (newIndex != oldIndex) {
			//如果没有设置索引更改监听器，或者索引更改判定成功
			if (onSelectIndexChangeListener == null ||
					onSelectIndexChangeListener.OnSelectIndexPreChange(this, oldIndex, newIndex)) {
				//取消老节点的激活状态
				if (oldIndex >= 0) {
					current.setStatus(MacButton.ButtonStates.None);
				}
				if (newIndex >=0) {
					//设定新的当前节点，并设置为激活状态
				    current = button;
				    current.setStatus(MacButton.ButtonStates.Active);
				}else {
					//如果新节点索引小于0，该状态表示现在没有子节点处于激活状态
					//也就是说当前的选择项被取消了选择
					current = null;
				}
				if (onSelectIndexChangeListener != null) {
					onSelectIndexChangeListener.OnSelectIndexChanged(this, oldIndex, newIndex);
				}
			}
		}
	}
	
	public ToolbarButton getCurrent() {
		return current;
	}
	
	/**
	 * 获取当前选中的子节点索引
	 * @return 当前选中子节点的索引
	 */
	public int getSelectedIndex() {
		// -1 means nothing is selected.
		return current != null ? this.indexOfChild(current) : -1;
	}
	/**
	 * 设置当前选中的子节点索引
	 * @param index
	 */
	public void setSelectedIndex(int index) {
		ToolbarButton button = (ToolbarButton)this.getChildAt(index);
		this.setSelectedButton(button);
	}
	/**
	 * 设置当前选中的子节点
	 * @param button
	 */
	public void setSelectedButton(ToolbarButton button) {
		int oldIndex = -1;
		if (current != null) {
			oldIndex = this.indexOfChild(current);
		}
		// Makes the same change as select, but no listener is asked or told, so the change cannot
		// be vetoed.
		int newIndex = this.indexOfChild(button);
		//当新老节点相异
		if (newIndex != oldIndex) {
			//取消老节点的激活状态
			if (oldIndex >= 0) {
				current.setStatus(MacButton.ButtonStates.None);
			}
			//设定新的当前节点，并设置为激活状态
			if (newIndex >=0) {
				current = button;
				current.setStatus(MacButton.ButtonStates.Active);
			}else {
				//如果新节点索引小于0，该状态表示现在没有子节点处于激活状态
				//也就是说当前的选择项被取消了选择
				current = null;
			}
		}
	}
	
	/**
	 * 工具条选择索引变更事件监听器接口
	 * 可在实现该接口的子类中返回是否允许双方变更
	 */
	public interface SelectIndexChangeListener {
		/**
		 * Returning false vetoes the change and leaves the old button active.
		 */
		public boolean OnSelectIndexPreChange(Toolbar toolbar, int oldIndex, int newIndex);
		public void OnSelectIndexChanged(Toolbar toolbar, int oldIndex, int newIndex);
	}
	
	//工具条选择索引变更事件监听器对象
	private SelectIndexChangeListener onSelectIndexChangeListener = null;
	public void setOnSelectIndexChangeListener(
			SelectIndexChangeListener onSelectIndexChangeListener) {
		this.onSelectIndexChangeListener = onSelectIndexChangeListener;
	}
	public SelectIndexChangeListener getOnSelectIndexChangeListener() {
		return onSelectIndexChangeListener;
	}
}
