package com.telvimex.gj_bus.callback;

/**
 * Adds no methods of its own; joins the dialogs' DialogCallback with CodeMessageCallback.
 */
public interface DialogCallback extends com.telvimex.View.Material_Dialogs.callback.DialogCallback, CodeMessageCallback {

}
