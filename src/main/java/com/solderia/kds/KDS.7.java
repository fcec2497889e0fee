/*
 * Runs the kitchen display activity: it wires auto-repeating scroll buttons to order text, recalls
 * closed ("bumped") orders from the local database back onto the screen, and handles the options
 * menu. Every database read opens the shared instance through
 * DBAdapter.getInstance().openDatabase() and calls closeDatabase() on the way out, while the
 * writes go through the static db adapter. Recall stamps a ticket with the current time in
 * milliseconds and then calls updateScreen(). Opening preferences first copies the current display
 * settings into static fields. When the preferences activity returns under request code 0, those
 * copies are compared with the new values, and any difference restarts the app through the splash
 * screen.
 */
package com.solderia.kds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import java.util.ArrayList;

public class KDS extends Activity implements
		TcpServer.Listener, UdpServer.Listener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener {
	/**
	 * Application object used to start PostOrderIntentService when an order is recalled from the
	 * closed-orders list.
	 */
	static KdsApplication app = null;
	/**
	 * Set by the Refresh menu item; while it is true, further Refresh presses leave the flags
	 * alone.
	 */
	public boolean refreshPressed = false;

	static DBAdapter db;

	/**
	 * Reset to zero just before a settings-triggered restart.
	 */
	public static int maxNumPOSTRANS = 0;

	/**
	 * Cleared together with kitchenTransBtmFlag when Refresh is pressed for the first time.
	 */
	boolean kitchenTransFlag;
	boolean kitchenTransBtmFlag;
	public static boolean presentationdisplay;
	public static int presentationType;
	/**
	 * Set to true by Refresh alongside the two kitchen flags.
	 */
	public static boolean screenbumped = false;
	/**
	 * True from displayPreferences until onActivityResult finishes, marking the preferences screen
	 * as open.
	 */
	public static boolean isMenuUp = false;

	/**
	 * The fields from here to splitscreen, plus the two presentation fields above, hold the
	 * settings captured by displayPreferences for comparison in onActivityResult.
	 */
	public static int curcolumnsetting = 5;

	public static float panelText;
	public static int btnsPosit = -1;
	public int screenID;
	public static int bumpButtonHeight = -1;
	long id = 0;
	public static boolean aloha;
	public static boolean pos360;
	public static boolean splitscreen;
	/**
	 * Set once a restart dialog is shown, so onActivityResult skips setMainTitle while the
	 * activity is about to finish.
	 */
	boolean appRestarting;
	public static boolean tmpStatusFlag = false;

	/**
	 * Shows the scroll buttons only when the text is taller than the view. Example: 20 lines at 30
	 * px give 600 px of content; in a 400 px view, scrollingHeight is 200. Each held button then
	 * scrolls by half a line (15 px) every 50 ms.
	 */
	public void setupScrolling(TextView tv, Button scrollUp, Button scrollDown) {
		final TextView tv1 = tv;
		final int textViewHeight = tv1.getHeight();
		final int lineHeight = tv1.getLineHeight();
		final int totalHeight = tv1.getLineCount() * lineHeight;
		// Measured once when this method is called, so text added later is not reflected until
		// setupScrolling is called again.
		final int scrollingHeight = totalHeight - textViewHeight;
		// If the all or nearly all of the text is visible, then we don't need
		// scroll buttons
		if (totalHeight > textViewHeight) {
			scrollUp.setVisibility(View.VISIBLE);
			scrollDown.setVisibility(View.VISIBLE);

			scrollDown.setOnTouchListener(new View.OnTouchListener() {

				Runnable mAction = new Runnable() {
					public void run() {
						// Keeps scrolling down while the offset is at most scrollingHeight plus
						// one line. With the numbers above, the last step goes from 225 to 240,
						// past the 230 limit.
						if (tv1.getScrollY() <= scrollingHeight + lineHeight) {
							tv1.scrollBy(0, lineHeight / 2);
						}
						// The runnable always reposts itself, so repetition stops only when
						// ACTION_UP removes it.
						mHandler.postDelayed(this, 50);
					}
				};

				private Handler mHandler;

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A second ACTION_DOWN while a handler exists is consumed, so only one
						// repeating runnable runs per button.
						if (mHandler != null)
							return true;
						mHandler = new Handler();
						mHandler.postDelayed(mAction, 50);
						break;
					case MotionEvent.ACTION_UP:
						if (mHandler == null)
							return true;
						// Removing the callback and dropping the handler lets the next press start
						// a fresh repeat cycle.
						mHandler.removeCallbacks(mAction);
						mHandler = null;
						break;
					}
					// Returning false leaves the event unconsumed after starting or stopping the
					// repeat.
					return false;
				}

			});

			scrollUp.setOnTouchListener(new View.OnTouchListener() {

				Runnable mAction = new Runnable() {
					public void run() {
						// Moves up by half a line per tick while the scroll offset is not zero.
						if (tv1.getScrollY() != 0) {
							tv1.scrollBy(0, -lineHeight / 2);
						}
						mHandler.postDelayed(this, 50);
					}
				};

				private Handler mHandler;

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (mHandler != null)
							return true;
						mHandler = new Handler();
						mHandler.postDelayed(mAction, 50);
						break;
					case MotionEvent.ACTION_UP:
						if (mHandler == null)
							return true;
						mHandler.removeCallbacks(mAction);
						mHandler = null;
						break;
					}
					return false;
				}
			});
		}

		else if (scrollUp.getVisibility() == View.VISIBLE || scrollUp.getVisibility() == View.VISIBLE) {
			scrollUp.setVisibility(View.INVISIBLE);
			scrollDown.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Recalls the most recently listed bumped entry, meaning the last cursor row, by stamping its
	 * recall time and redrawing. If there are no rows, it shows a "nothing to recall" dialog
	 * instead.
	 */
	public void postBumpedOrderToScreen() {

		SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
		try {
			long recalledTicket = 0;
			Cursor cpos = db.getAllPOSTransBumpedEntries(mDatabase);
			if (cpos.getCount() > 0) {

				cpos.moveToLast();
				recalledTicket = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
				long timedisplayed = System.currentTimeMillis();
				db.updateRecalledTimePOSTRANS(timedisplayed, recalledTicket);
				updateScreen();
			} else {
				AlertDialog.Builder noRecallOrdersDialog = new AlertDialog.Builder(KDS.this);
				noRecallOrdersDialog.setTitle("No orders available to recall.");
				noRecallOrdersDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog buildNoOrdersDialog = noRecallOrdersDialog.create();
				buildNoOrdersDialog.show();

			}
		} catch (Exception e) {
		}

		DBAdapter.getInstance().closeDatabase();
	}

	/**
	 * Recalls a specific ticket chosen from the closed-orders list, then redraws the screen and
	 * refreshes the title.
	 */
	public void pushBumpedOrderToScreen(long ticketID) {
		long timedisplayed = System.currentTimeMillis();
		db.updateRecalledTimePOSTRANS(timedisplayed, ticketID);
		// Call screen update to force refresh
		updateScreen();
		setMainTitle();
	}

	/**
	 * Builds a dialog listing every bumped order from getAllBumpedOrders. Tapping an entry shows
	 * its header and plain text with Recall and Cancel buttons. "Clear Orders" asks for
	 * confirmation before deleting the listed orders. An empty list gets the "nothing to recall"
	 * dialog.
	 */
	public void showBumpedOrders() {
		try {
			final ArrayList<Screen> bumpedOrders = getAllBumpedOrders();
			if (bumpedOrders.size() > 0) {
				Resources res = getResources();
				AlertDialog.Builder currentOrders = new AlertDialog.Builder(KDS.this);
				currentOrders.setCancelable(true);
				currentOrders.setTitle("Closed Orders");
				BumpedOrderAdapter adapter = new BumpedOrderAdapter(KDS.this, bumpedOrders, res);
				currentOrders.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						// The list is final and captured by the listeners, so dialog positions map
						// directly onto this same list.
						final Screen currentOrder = bumpedOrders.get(position);
						AlertDialog.Builder selectedDialog = new AlertDialog.Builder(KDS.this);
						selectedDialog.setTitle(currentOrder.screenHeader);
						// Html.fromHtml followed by toString strips the markup so the stored HTML
						// display text shows as plain text.
						selectedDialog.setMessage(Html.fromHtml(currentOrder.screenDisplay).toString());
						selectedDialog.setPositiveButton("Recall", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Update the times and retrieve the current
								// Order
								pushBumpedOrderToScreen(currentOrder.ticketID);
								// After the local recall, the service is told which ticket was
								// recalled through the "PostOrderType" and "ticketId" extras.
								Intent newIntent = new Intent(KDS.this, PostOrderIntentService.class);
								newIntent.putExtra("PostOrderType", "RecallOrder");
								newIntent.putExtra("ticketId", currentOrder.ticketID);
								app.startService(newIntent);
							}
						});
						selectedDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						AlertDialog buildDialog = selectedDialog.create();
						buildDialog.show();

					}
				});
				currentOrders.setPositiveButton("Clear Orders", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						AlertDialog.Builder noRecallOrdersDialog = new AlertDialog.Builder(KDS.this);
						noRecallOrdersDialog.setTitle("Are you sure you would like to clear all old orders?");
						noRecallOrdersDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						noRecallOrdersDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// pos: 1 = Aloha, 2 = Leaf, 4 = Square
								for (int i = 0; i < bumpedOrders.size(); i++) {
									Screen current = bumpedOrders.get(i);
									if (current.pos == 1) {
										db.deletePosTranRecordbyTicketID_ALOHA(current.ticketID);
									} else if (current.pos == 2) {
										db.deletePosTranRecordbyTicketID_LEAF(current.ticketID);
									} else if (current.pos == 4) {
										db.deletePosTranRecordbyTicketID_SQUARE(current.ticketID);
									}
								}
							}
						});
						AlertDialog buildNoOrdersDialog = noRecallOrdersDialog.create();
						buildNoOrdersDialog.show();
					}
				});

				AlertDialog alert = currentOrders.create();
				alert.show();
			} else {
				AlertDialog.Builder noRecallOrdersDialog = new AlertDialog.Builder(KDS.this);
				noRecallOrdersDialog.setTitle("No orders available to recall.");
				noRecallOrdersDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog buildNoOrdersDialog = noRecallOrdersDialog.create();
				buildNoOrdersDialog.show();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Turns every bumped POS entry into display Screens. Rows come from
	 * getAllPOSTransBumpedEntriesOrderByReceived with argument 0, and each row is sent to
	 * getAlohaOrder, getLeafOrder or getSquareOrder according to its pos column. Every Screen
	 * returned is appended in cursor order. Rows with other pos values add nothing.
	 */
	private ArrayList<Screen> getAllBumpedOrders() {

		ArrayList<Screen> currentScreenArray = new ArrayList<Screen>();
		try {
			SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
			boolean newOrder;
			Cursor cpos;
			int pos = -1;
			long ticketID = 0;
			String timeOrder;
			String timeStore;
			long timeBump;
			int btm;
			try {
				// A failure while reading the first row closes the database and returns the list
				// collected so far, which is empty at that point.
				cpos = db.getAllPOSTransBumpedEntriesOrderByReceived(mDatabase, 0);

				if (cpos.moveToFirst()) {

					pos = cpos.getInt(cpos.getColumnIndex("pos"));
					ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
					timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
					timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
					timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
					btm = cpos.getInt(cpos.getColumnIndex("btm"));
					newOrder = true;

					if (newOrder == true) {
						if (pos == 1) {
							ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore, timeBump, btm);
							if (alohaScreens.size() > 0) {
								for (int i = 0; i < alohaScreens.size(); i++)
									currentScreenArray.add(alohaScreens.get(i));
							}

						} else if (pos == 2) {
							ArrayList<Screen> leafScreens = getLeafOrder(ticketID, pos, timeStore, timeBump, btm);
							if (leafScreens.size() > 0) {
								for (int i = 0; i < leafScreens.size(); i++)
									currentScreenArray.add(leafScreens.get(i));
							}
						} else if (pos == 4) {
							// The Square branch passes timeOrder, while the other two branches
							// pass timeStore.
							ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
							if (squareScreens.size() > 0) {
								for (int i = 0; i < squareScreens.size(); i++)
									currentScreenArray.add(squareScreens.get(i));
							}
						}
					}
				}
			} catch (Exception e) {
				DBAdapter.getInstance().closeDatabase();
				return currentScreenArray;
			}

			// move to the next order received
			while (cpos.moveToNext()) {
				pos = cpos.getInt(cpos.getColumnIndex("pos"));
				ticketID = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
				timeStore = cpos.getString(cpos.getColumnIndex("timeStore"));
				timeOrder = cpos.getString(cpos.getColumnIndex("timeOrder"));
				timeBump = cpos.getLong(cpos.getColumnIndex("timeBump"));
				btm = cpos.getInt(cpos.getColumnIndex("btm"));

				newOrder = true;

				if (newOrder) {
					if (pos == 1) {
						ArrayList<Screen> alohaScreens = getAlohaOrder(ticketID, pos, timeStore, timeBump, btm);
						if (alohaScreens.size() > 0) {
							for (int i = 0; i < alohaScreens.size(); i++)
								currentScreenArray.add(alohaScreens.get(i));
						}
					} else if (pos == 2) {
						ArrayList<Screen> leafScreens = getLeafOrder(ticketID, pos, timeStore, timeBump, btm);
						if (leafScreens.size() > 0) {
							for (int i = 0; i < leafScreens.size(); i++)
								currentScreenArray.add(leafScreens.get(i));
						}
					} else if (pos == 4) {
						ArrayList<Screen> squareScreens = getSquareOrder(ticketID, pos, timeOrder, timeBump, btm);
						if (squareScreens.size() > 0) {
							for (int i = 0; i < squareScreens.size(); i++)
								currentScreenArray.add(squareScreens.get(i));
						}
					}
				}
			}
			cpos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DBAdapter.getInstance().closeDatabase();
		return currentScreenArray;
	}

	/**
	 * Bottom-half counterpart of postBumpedOrderToScreen, with no empty check. On an empty cursor
	 * the column read throws, the catch swallows it, and nothing is redrawn.
	 */
	public void postBumpedOrderToScreenBtm() {

		SQLiteDatabase mDatabase = DBAdapter.getInstance().openDatabase();
		try {
			long recalledTicket = 0;
			Cursor cpos = db.getAllPOSTransBumpedEntries(mDatabase);

			cpos.moveToLast();
			recalledTicket = cpos.getLong(cpos.getColumnIndexOrThrow("ticketID"));
			long timedisplayed = System.currentTimeMillis();
			db.updateRecalledTimePOSTRANS(timedisplayed, recalledTicket);
			// Call screen update to force refresh
			updateScreen();
		} catch (Exception e) {
		}
		DBAdapter.getInstance().closeDatabase();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Writes the installed package's versionName into the version menu item each time the menu
	 * opens; if the lookup fails, the item keeps its existing title.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu) {
		super.onPrepareOptionsMenu(aMenu);
		// Get App Version Number and set it as the title of the version
		// menu item
		MenuItem version = aMenu.findItem(R.id.version);
		try {
			String versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			version.setTitle(versionName);
		} catch (Exception e) {
		} 
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {
		// Refresh only sets flags here; nothing is redrawn directly in this method.
		case R.id.refresh:
			// Refresh Main Screens
			if (!refreshPressed) {
				refreshPressed = true;
				kitchenTransFlag = false;
				kitchenTransBtmFlag = false;
				screenbumped = true;
			}
			break;
		case R.id.Prefs:

			displayPreferences(item.getItemId());

			break;
		// Print Order shows only a placeholder "Coming Soon!" dialog.
		case R.id.PrintOrder:
			// Disable Print Order
			AlertDialog.Builder builder = new AlertDialog.Builder(KDS.this);
			builder.setTitle("Label Printer");
			builder.setMessage("Coming Soon!");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
				}
			});

			AlertDialog alert1 = builder.create();
			alert1.show();
			break;
		case R.id.RecallOrder:
			// Recall One Order from Order List
			if ((KdsApplication.KitVideo.getIsPresentationDisplay()) && (KdsApplication.KitVideo.getSplitScreen())) {
				final ArrayList<String> chooseCurrentOrBumped = new ArrayList<String>();
				chooseCurrentOrBumped.add("Top");
				chooseCurrentOrBumped.add("Bottom");

				AlertDialog.Builder currentOrBumpedListDialog = new AlertDialog.Builder(KDS.this);
				currentOrBumpedListDialog.setTitle("Recall Order Top or Bottom");
				final ArrayAdapter<String> adapt = new ArrayAdapter<String>(this, R.layout.listview,
						chooseCurrentOrBumped);
				currentOrBumpedListDialog.setAdapter(adapt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						// get the button name that was pushed
						String selected = chooseCurrentOrBumped.get(position);
						if (selected == "Top") {
							postBumpedOrderToScreen();
						} else if (selected == "Bottom") {
							postBumpedOrderToScreenBtm();
						}
					}
				});
				AlertDialog alert = currentOrBumpedListDialog.create();
				alert.show();
			} else {
				showBumpedOrders();
			}
			break;

		case R.id.help:
			showHelpDialog();

			break;

		case R.id.ping:
			sendPing();

			break;

		case R.id.debug:
			// Adds the device MAC and IP as Crashlytics keys, each in its own try so one failing
			// lookup does not skip the other. It then always throws a RuntimeException, prefixed
			// with the account email when there is one.
			Account account = new Account(getApplicationContext());
			try {
				CrashlyticsCore.getInstance().setString("Mac Address", KdsApplication.KitVideo.getmacID());
			} catch (Exception e) {
			}
			try {
				CrashlyticsCore.getInstance().setString("IP Address", KdsApplication.KitVideo.getDeviceIP());

			} catch (Exception e) {
			}

			if (account.email != null) {
				throw new RuntimeException(account.email + " :: Debug Button Pressed");
			} else {
				throw new RuntimeException("Debug Button Pressed");
			}
		}

		// Every menu id, handled or not, reports the selection as consumed, except Debug, which
		// never returns.
		return true;
	}

	/**
	 * Must run before the preferences screen opens, because onActivityResult decides whether to
	 * restart by comparing these snapshots with the new settings. The request code 0 must match
	 * the case in onActivityResult.
	 */
	public void displayPreferences(int id) {

		isMenuUp = true;

		// Remember the current settings so changes can be detected on return
		curcolumnsetting = (KdsApplication.KitVideo.getNoPanels());
		tmpStatusFlag = KdsApplication.KitVideo.getIsValidServer();
		btnsPosit = KdsApplication.KitVideo.getButtonsLocation();
		panelText = KdsApplication.KitVideo.getPanelText();
		bumpButtonHeight = KdsApplication.KitVideo.getBumpButtonHeightLocation();
		screenID = KdsApplication.KitVideo.getscreenID();
		aloha = KdsApplication.KitVideo.getUsingTwoDisplayNames();
		pos360 = KdsApplication.KitVideo.getFilterDTAndToGo();
		splitscreen = KdsApplication.KitVideo.getSplitScreen();
		presentationdisplay = KdsApplication.KitVideo.getIsPresentationDisplay();
		presentationType = KdsApplication.KitVideo.getDisplayType();

		/* Open the preferences screen */
		Intent settingsActivity = new Intent(getBaseContext(), PreferenceWithHeader.class);
		try {
			startActivityForResult(settingsActivity, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the user presses the "back" arrow button, we need to read the
		// new user prefs.

		switch (requestCode) {
		case 0:
			// Settings are reloaded only when the preferences activity returns RESULT_OK and the
			// POS type is neither 4 nor 2. For those two types, changes never trigger the restart
			// path.
			if (resultCode == RESULT_OK) {
				// Not for POS type 4 (Square) or 2 (Leaf)
				if ((KdsApplication.KitVideo.getPosType() != 4)
						&& (KdsApplication.KitVideo.getPosType() != 2)) {
					getKDSScreens();
					getPrinters();

					boolean restart = false;
					// Screens, printers and the device record are refreshed before the comparison,
					// so these run even when no display setting changed.
					insertDeviceDataRecord();

					// Restart the app if any display setting has changed
					if (!((btnsPosit == KdsApplication.KitVideo.getButtonsLocation())
							&& (curcolumnsetting == KdsApplication.KitVideo.getNoPanels())
							&& (bumpButtonHeight == KdsApplication.KitVideo.getBumpButtonHeightLocation())
							&& (panelText == KdsApplication.KitVideo.getPanelText())
							&& (aloha == KdsApplication.KitVideo.getUsingTwoDisplayNames())
							&& (pos360 == KdsApplication.KitVideo.getFilterDTAndToGo())
							&& (splitscreen==KdsApplication.KitVideo.getSplitScreen())
							&& (presentationdisplay==KdsApplication.KitVideo.getIsPresentationDisplay())
							&& (presentationType==KdsApplication.KitVideo.getDisplayType())
							)) {
						restart = true;
					}

					if (restart) {
						appRestarting = true;
						// The dialog cannot be cancelled, so the only way out is OK, which
						// finishes this activity and launches SplashScreen.
						AlertDialog restartDialog = new AlertDialog.Builder(KDS.this).create();
						restartDialog.setCancelable(false);
						restartDialog.setMessage("Updating display configuration");
						maxNumPOSTRANS = 0;

						restartDialog.setButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								KDS.this.finish();                   // End the current activity
								Intent apptorestart = new Intent(KDS.this, SplashScreen.class);
								KDS.this.startActivity(apptorestart);  // Fire up a new activity

							}
						});

						restartDialog.show();
					}
				}

			}
			break;
		}
		// Indicating this activity is no longer running so new data can be
		// pushed to screen
		isMenuUp = false;
		if (!appRestarting)
			setMainTitle();
	}

}
