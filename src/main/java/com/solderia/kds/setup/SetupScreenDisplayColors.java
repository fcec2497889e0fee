/*
 * Lets the user pick five display colours (panel, panel default, bump, caution, late) from a
 * resource list, then hands the chosen indexes to the host activity. onCreateView labels each row
 * with the name at its default index. Every colour button goes through onClick to
 * getColorListView, which opens a dialog. A pick there updates that row's label and background,
 * and setColorForButton stores it in the matching index field. The Next button reports the five
 * current index fields through OnNextBtnPage3Listener, so any row not picked goes out at its
 * default.
 */
package com.solderia.kds.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solderia.kds.ColorListAdapter;
import com.solderia.kds.R;

public class SetupScreenDisplayColors extends Fragment implements View.OnClickListener 
{

	View fragmentView;
	Button nextButtonPage3;
	Button panelColorBtn;
	Button panelDefColorBtn;
	Button bumpColorBtn;
	Button cautionColorBtn;
	Button lateColorBtn;

	TextView panelColorTV;
	TextView panelDefColorTV;
	TextView bumpColorTV;
	TextView cautionColorTV;
	TextView lateColorTV;
	
	String panelColor;
	String panelDefColor;
	String bumpColor;
	String cautionColor;
	String lateColor;
	
	/**
	 * Default indexes into the saHeaderColor array; each must be below that array's length, so
	 * panelDefColorInt of 12 needs at least 13 entries or onCreateView throws while setting the
	 * labels.
	 */
	int panelColorInt  = 3;
	int panelDefColorInt  = 12;
	int bumpColorInt = 0;
	int cautionColorInt = 2;
	int lateColorInt = 1;
	/**
	 * Set in onAttach, which runs before onCreateView, so it is in place before any click can
	 * reach onClick.
	 */
	OnNextBtnPage3Listener mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallback = (OnNextBtnPage3Listener) activity;
		} catch (ClassCastException e) {
			// Rethrows with the activity's description prepended so the failure names the host
			// that lacks the interface.
			throw new ClassCastException(activity.toString()
					+ " must implement OnNextBtnListener");
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The last two arguments ensure LayoutParams are inflated
		// properly.
		fragmentView = inflater.inflate(
				R.layout.setup_displayoptions1, container, false);

		String[] colorList = getResources().getStringArray(R.array.saHeaderColor);
		
		panelColorTV = (TextView) fragmentView.findViewById(R.id.panelColorTxt);
		panelColorBtn = (Button) fragmentView.findViewById(R.id.panelColorBtn);
		// Only the name is set here; the row gets no background colour until a pick is made in the
		// dialog.
		panelColorTV.setText(colorList[panelColorInt]);
		
		panelDefColorTV = (TextView) fragmentView.findViewById(R.id.panelDefColorTxt);
		panelDefColorBtn = (Button) fragmentView.findViewById(R.id.panelDefColorBtn);
		panelDefColorTV.setText(colorList[panelDefColorInt]);
		
		bumpColorTV = (TextView) fragmentView.findViewById(R.id.bumpColorTxt);
		bumpColorBtn = (Button) fragmentView.findViewById(R.id.bumpColorBtn);
		bumpColorTV.setText(colorList[bumpColorInt]);
		
		cautionColorTV = (TextView) fragmentView.findViewById(R.id.cautionColorTxt);
		cautionColorBtn = (Button) fragmentView.findViewById(R.id.cautionColorBtn);
		cautionColorTV.setText(colorList[cautionColorInt]);
		
		lateColorTV = (TextView) fragmentView.findViewById(R.id.lateColorTxt);
		lateColorBtn = (Button) fragmentView.findViewById(R.id.lateColorBtn);
		lateColorTV.setText(colorList[lateColorInt]);
		
		panelColorBtn.setOnClickListener(this);
		panelDefColorBtn.setOnClickListener(this);
		bumpColorBtn.setOnClickListener(this);
		cautionColorBtn.setOnClickListener(this);
		lateColorBtn.setOnClickListener(this);
		
		nextButtonPage3 = (Button) fragmentView.findViewById(R.id.nextButtonPage3);
		nextButtonPage3.setOnClickListener(this);
		return fragmentView;
		}

	// This container Activity must implement this interface so our
	// Frag can deliver messages
	public interface OnNextBtnPage3Listener {
		public void onNextBtnPage3Clicked(int panelColor, int panelDefColor, int bumpColor, int cautionColor, int lateColor);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.panelColorBtn:
			getColorListView(R.id.panelColorBtn, panelColorTV);
			break;
		case R.id.panelDefColorBtn:
			getColorListView(R.id.panelDefColorBtn, panelDefColorTV);
			break;
		case R.id.bumpColorBtn:
			getColorListView(R.id.bumpColorBtn, bumpColorTV);
			break;
		case R.id.cautionColorBtn:
			getColorListView(R.id.cautionColorBtn, cautionColorTV);
			break;
		case R.id.lateColorBtn:
			getColorListView(R.id.lateColorBtn, lateColorTV);
			break;
		case R.id.nextButtonPage3:
			// Sends the index fields, not colour values, so the host receives positions in
			// saHeaderColor; an untouched page sends 3, 12, 0, 2 and 1.
			mCallback.onNextBtnPage3Clicked(panelColorInt, panelDefColorInt, bumpColorInt, cautionColorInt, lateColorInt);
			break;
		default:
			break;
		}
	}
	public void getColorListView(final int colorBtnID, final TextView tv) {
		
		// Both arrays are indexed by the same dialog position, so they must have the same length
		// and order; entry i of saHeaderColorValue is the colour for name i.
		final String[] list = getResources().getStringArray(R.array.saHeaderColor);
		final String[] colorValue = getResources().getStringArray(R.array.saHeaderColorValue);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Display ID");

		ColorListAdapter modeAdapter = new ColorListAdapter(getActivity(), R.layout.listview, list, colorValue);
		
		builder.setAdapter(modeAdapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						tv.setText(list[position]);
						// Color.parseColor throws IllegalArgumentException for a string it cannot
						// read, so every saHeaderColorValue entry must be a valid colour string.
						tv.setBackgroundColor(Color.parseColor(colorValue[position]));
						// Passes the button id rather than the TextView so setColorForButton can
						// choose which index field to store; choosing position 5 from the bump row
						// sets bumpColorInt to 5.
						setColorForButton(colorBtnID, position);
					}
				});

		Dialog dialog = builder.create();

		dialog.show();
	}

	private void setColorForButton(int btnID, int color) {
		// An id not listed here falls to default and changes nothing.
		switch (btnID) {
		case R.id.panelColorBtn:
			panelColorInt = color;
			break;
		case R.id.panelDefColorBtn:
			panelDefColorInt = color;
			break;
		case R.id.bumpColorBtn:
			bumpColorInt = color;
			break;
		case R.id.cautionColorBtn:
			cautionColorInt = color;
			break;
		case R.id.lateColorBtn:
			lateColorInt = color;
			break;
		default:
			break;
		}
	}
}
