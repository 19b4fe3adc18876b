/*
 * Holds one entry of the two-level tree that AutoConnAdapter displays. Title nodes carry a string
 * resource, while app nodes carry a package name, a checked flag and a description resource.
 * addChild links each child back to its parent.
 */
package com.cmcm.freevpn.ui.adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Node item
 *
 */
public class TreeNode {
	public TreeNode parent;
	public String packageName;
	public int titleRes;
	public int descriptionRes;
	public boolean checked;
	public boolean expanded = true;
	private List<TreeNode> children = new ArrayList<TreeNode>();
	public final long id;

	/**
	 * 
	 * @param checked
	 *            whether choosed
	 * @param explainRes
	 *            Resource ID for explain
	 */
	public TreeNode(final String packageName, boolean checked, int explainRes) {
		// The id is the current time plus a random int that may be negative, fixed for the node's
		// life; two nodes built together differ only by the random part.
		id = System.currentTimeMillis()+new Random().nextInt();
		this.packageName = packageName;
		this.checked = checked;
		this.descriptionRes = explainRes;
	}

	/**
	 * Titile node
	 */
	public TreeNode(int title) {
		id = System.currentTimeMillis()+new Random().nextInt();
		// Title nodes leave packageName null, checked false and descriptionRes 0.
		this.titleRes = title;
	}

	public final void addChild(TreeNode node) {
		children.add(node);
		node.parent = this;
	}

	public final int getChildCount() {
		return children.size();
	}

	public final TreeNode getChild(int pos) {
		return children.get(pos);
	}
}
