/*
 * Collects text sizes, two header colours and, on the small layout, bump button height and
 * position, then reports the chosen list indexes to the host. onCreateView picks the layout from
 * the host SetupActivity's presentation field and labels each row from its resource array at the
 * default index. Each row button opens either getListView (plain names) or getColorListView (names
 * with colours). Both dialogs store the picked position through setIntForButton, keyed by button
 * id. Next sends the index fields through one of two listener interfaces, chosen by presentation.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solderia.kds.ColorListAdapter;
import com.solderia.kds.R;

public class SetupScreenMoreOptions extends Fragment implements View.OnClickListener
{


	View fragmentView;
	Button nextButtonPage5;
	Button panelTextSizeBtn;
	Button itemTextSizeBtn;
	Button hdColorToGoBtn;
	Button dtHdColorBtn;
	
	Button bumpButtonLocationBtn;
	TextView bumpButtonLocationTV;
	Button bumpButtonSizeBtn;
	TextView bumpButtonSizeTV;
	
	TextView panelTextSize;
	TextView itemTextSize;
	TextView hdColorToGoTxt;
	TextView dtHdColorTV;
	
	
	/**
	 * Defaults are indexes into stringTextSize, saBtnsPosit, saBumpButtonHeight and saHeaderColor;
	 * each must be below its array's length or onCreateView throws while setting that label.
	 */
	int panelTextSizeInt  = 1;
	int itemTextSizeInt  = 1;
	int bumpBtnLocationInt  = 3;
	int bumpBtnSizeInt  = 3;
	int dtHdColorInt  = 3;
	int hdColorToGoInt  = 4;
	OnNextBtnPage5Listener mCallback;
	OnNextBtnPage5SmallListener mCallbackSmall;
	/**
	 * Set in onCreateView and read again on Next for its presentation field, so the host must be a
	 * SetupActivity.
	 */
	SetupActivity sa;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mCallback = (OnNextBtnPage5Listener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnNextBtnListener");
		}

		// Both interfaces are required at attach, whichever layout is shown later.
		try {
			mCallbackSmall = (OnNextBtnPage5SmallListener) activity;
		} catch (ClassCastException e) {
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
		sa = (SetupActivity) getActivity();
		// Only presentation 0 inflates the small layout and wires the bump size and location rows;
		// for any other value those views stay null and their ids never reach onClick.
		if (sa.presentation == 0) {
			fragmentView = inflater.inflate(
					R.layout.setup_displayoptions3small, container, false);

			bumpButtonSizeTV = (TextView) fragmentView.findViewById(R.id.bumpButtonSizeTxt);
			bumpButtonSizeBtn = (Button) fragmentView.findViewById(R.id.bumpButtonSizeBtn);

			String[] list = getResources().getStringArray(R.array.saBumpButtonHeight);
			bumpButtonSizeTV.setText(list[bumpBtnSizeInt]);

			bumpButtonLocationTV = (TextView) fragmentView.findViewById(R.id.bumpButtonLocationTxt);
			bumpButtonLocationBtn = (Button) fragmentView.findViewById(R.id.bumpButtonLocationBtn);
			list = getResources().getStringArray(R.array.saBtnsPosit);
			bumpButtonLocationTV.setText(list[bumpBtnLocationInt]);

			bumpButtonSizeBtn.setOnClickListener(this);
			bumpButtonLocationBtn.setOnClickListener(this);
		}
		else {
			fragmentView = inflater.inflate(
					R.layout.setup_displayoptions3, container, false);
		}
		
		// Shared by panel and item text size, so both defaults index the same array.
		String[] list = getResources().getStringArray(R.array.stringTextSize);
		panelTextSize = (TextView) fragmentView.findViewById(R.id.panelTextSize);
		panelTextSizeBtn = (Button) fragmentView.findViewById(R.id.panelTextSizeBtn);
		
		itemTextSize = (TextView) fragmentView.findViewById(R.id.itemTextSize);
		itemTextSizeBtn = (Button) fragmentView.findViewById(R.id.itemTextSizeBtn);

		panelTextSize.setText(list[panelTextSizeInt]);
		itemTextSize.setText(list[itemTextSizeInt]);
		
		hdColorToGoTxt = (TextView) fragmentView.findViewById(R.id.hdColorToGoTxt);
		hdColorToGoBtn = (Button) fragmentView.findViewById(R.id.hdColorToGoBtn);
		
		dtHdColorTV = (TextView) fragmentView.findViewById(R.id.dtHdColorTxt);
		dtHdColorBtn = (Button) fragmentView.findViewById(R.id.dtHdColorBtn);
		// Reuses list for the colour names; both header rows index saHeaderColor, whose entries
		// line up with saHeaderColorValue in getColorListView.
		list = getResources().getStringArray(R.array.saHeaderColor);
		dtHdColorTV.setText(list[dtHdColorInt]);
		hdColorToGoTxt.setText(list[hdColorToGoInt]);

		panelTextSizeBtn.setOnClickListener(this);
		itemTextSizeBtn.setOnClickListener(this);
		hdColorToGoBtn.setOnClickListener(this);
		dtHdColorBtn.setOnClickListener(this);

		nextButtonPage5 = (Button) fragmentView.findViewById(R.id.nextButtonPage5);
		nextButtonPage5.setOnClickListener(this);
		return fragmentView;
	}

	// This container Activity must implement this interface so our
	// Frag can deliver messages
	public interface OnNextBtnPage5Listener {
		public void onNextBtnPage5Clicked(int panelTextSize, int itemTextSize, int hdColorToGo, int dtHdColor);
	}
	public interface OnNextBtnPage5SmallListener {
		public void onNextBtnPage5SmallClicked(int panelTextSize, int itemTextSize, int hdColorToGo, int dtHdColor, int bumpBtnLocation, int bumpBtnSize);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The braces keep this list local. The next case's list stays in scope for the rest of the
		// switch, so later cases must use other names.
		case R.id.panelTextSizeBtn:{
			final String[] list = getResources().getStringArray(R.array.stringTextSize);
			getListView(R.id.panelTextSizeBtn, panelTextSize, list);
			} break;
		case R.id.itemTextSizeBtn:
			final String[] list = getResources().getStringArray(R.array.stringTextSize);
			getListView(R.id.itemTextSizeBtn, itemTextSize, list);
			break;
			
		case R.id.hdColorToGoBtn:
			getColorListView(R.id.hdColorToGoBtn, hdColorToGoTxt);
			break;
		case R.id.dtHdColorBtn:
			getColorListView(R.id.dtHdColorBtn, dtHdColorTV);
			break;

		case R.id.nextButtonPage5:
			// Presentation 1 sends four values; any other value sends six, adding
			// bumpBtnLocationInt and bumpBtnSizeInt.
			if (sa.presentation == 1)
				mCallback.onNextBtnPage5Clicked(panelTextSizeInt, itemTextSizeInt, hdColorToGoInt, dtHdColorInt);
			else
				mCallbackSmall.onNextBtnPage5SmallClicked(panelTextSizeInt, itemTextSizeInt, hdColorToGoInt, dtHdColorInt, bumpBtnLocationInt, bumpBtnSizeInt);
			break;
		case R.id.bumpButtonSizeBtn: {
			final String[] heights = getResources().getStringArray(R.array.saBumpButtonHeight);
			getListView(R.id.bumpButtonSizeBtn, bumpButtonSizeTV, heights);
		} break;
		case R.id.bumpButtonLocationBtn: {
			final String[] positions = getResources().getStringArray(R.array.saBtnsPosit);
			getListView(R.id.bumpButtonLocationBtn, bumpButtonLocationTV, positions);
		} break;


		default:
			break;

		}

	}
	/**
	 * Works like the colour dialog on the display colours page. The names and colour values share
	 * the dialog position, and a pick sets the label's text and background before the index is
	 * stored.
	 */
	public void getColorListView(final int colorBtnID, final TextView tv) {

		final String[] list = getResources().getStringArray(R.array.saHeaderColor);
		final String[] colorValue = getResources().getStringArray(R.array.saHeaderColorValue);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Display ID");

		ColorListAdapter modeAdapter = new ColorListAdapter(getActivity(), R.layout.listview, list, colorValue);

		builder.setAdapter(modeAdapter,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				tv.setText(list[position]);
				tv.setBackgroundColor(Color.parseColor(colorValue[position]));
				setIntForButton(colorBtnID, position);
			}
		});

		Dialog dialog = builder.create();

		dialog.show();
	}
	/**
	 * Takes the array from the caller, so one dialog serves text sizes and bump height and
	 * position; the picked position indexes that same array for the label.
	 */
	public void getListView(final int btnID, final TextView tv, final String[] list) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose Button Position");

		ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.listview, list);

		builder.setAdapter(modeAdapter,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						tv.setText(list[position]);
						// Only the label text changes here; unlike the colour dialog, no
						// background is set.
						setIntForButton(btnID, position);
					}
				});

		Dialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Both dialogs land here, so each button id maps to one index field; an unknown id changes
	 * nothing.
	 */
	private void setIntForButton(int btnID, int position)
	{
		switch (btnID) {
		case R.id.panelTextSizeBtn:
			panelTextSizeInt = position;
			break;
		case R.id.itemTextSizeBtn:
			itemTextSizeInt = position;
			break;
		case R.id.hdColorToGoBtn:
			hdColorToGoInt = position;
			break;
		case R.id.dtHdColorBtn:
			dtHdColorInt = position;
			break;
		case R.id.bumpButtonSizeBtn:
			bumpBtnSizeInt = position;
			break;
		case R.id.bumpButtonLocationBtn:
			bumpBtnLocationInt  = position;
			break;


		default:
			break;
		}
	}




}
