/*
 * Builds its message from the plain message argument plus the station and line that the builder
 * stored as Parcelables. Either part is left out when it was not set. The buttons are handled by
 * the base dialog.
 */
package com.telvimex.gj_bus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.telvimex.View.Material_Dialogs.dialog.BaseDialogFragment;
import com.telvimex.gj_bus.Bean.LineInfo_Bean;
import com.telvimex.gj_bus.Bean.StationInfo_Bean;

/**
 * Asks to confirm a station and line pair; the message lists both. Answers through DialogCallback.
 */
public class ConfirmDialog extends BaseDialogFragment {

	private static final String ARG_STATION = "dialog_station";
	private static final String ARG_LINE = "dialog_line";

	public static Builder create(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	protected CharSequence getMessage(Bundle args) {
		StringBuilder message = new StringBuilder();
		// For the message "Add?" with station "A" and line "5", the result is "Add?\n\n정류장 : A\n노선
		// : 5": the newline added here and the one before each label leave a blank line after the
		// message.
		if (args.getCharSequence(ARG_MESSAGE) != null) {
			message.append(args.getCharSequence(ARG_MESSAGE)).append("\n");
		}
		// getParcelable returns null when setStation was never called, so that line is skipped.
		StationInfo_Bean station = args.getParcelable(ARG_STATION);
		if (station != null) {
			message.append("\n정류장 : ").append(station.getBusStopName());
		}
		LineInfo_Bean line = args.getParcelable(ARG_LINE);
		if (line != null) {
			message.append("\n노선 : ").append(line.getLineName());
		}
		return message;
	}

	public static class Builder extends BaseDialogBuilder<Builder> {

		protected Builder(Context context, FragmentManager fragmentManager) {
			super(context, fragmentManager);
		}

		public Builder setStation(StationInfo_Bean station) {
			args.putParcelable(ARG_STATION, station);
			return this;
		}

		public Builder setLine(LineInfo_Bean line) {
			args.putParcelable(ARG_LINE, line);
			return this;
		}

		@Override
		protected BaseDialogFragment createDialog() {
			return new ConfirmDialog();
		}
	}
}
