/*
 * Adds nothing to BaseDialogFragment: the builder only makes a plain MaterialDialog, so the title,
 * message, buttons and request code set through the inherited builder methods are all handled by
 * the base classes.
 */
package com.telvimex.View.Material_Dialogs.dialog;

import android.content.Context;
import android.support.v4.app.FragmentManager;

/**
 * A dialog with a title, a message and up to three buttons, answering through DialogCallback.
 */
public class MaterialDialog extends BaseDialogFragment {

	public static MaterialDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new MaterialDialogBuilder(context, fragmentManager);
	}

	public static class MaterialDialogBuilder extends BaseDialogBuilder<MaterialDialogBuilder> {

		protected MaterialDialogBuilder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager);
		}

		@Override
		protected BaseDialogFragment createDialog() {
			return new MaterialDialog();
		}
	}
}
