package com.telvimex.gj_bus.callback;

import com.telvimex.View.Material_Dialogs.callback.MaterialDialogCallback;
import com.telvimex.View.Material_Dialogs.callback.MaterialDialogHandler;
import com.telvimex.View.Material_Dialogs.callback.MaterialDialogListener;

/**
 * Adds no methods of its own; joins three dialog callback types with CodeMessageCallback.
 */
public interface DialogCallback extends MaterialDialogCallback, MaterialDialogListener, MaterialDialogHandler, CodeMessageCallback {

}
