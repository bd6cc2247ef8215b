/*
 * Activity behind the main screen: it binds a navigation drawer, collapsing toolbar, floating
 * action button and options menu, and passes most user actions to a MainPresenter created in
 * onCreate, which calls back into the view methods here to show dialogs, switch sections or change
 * text. loadSection swaps the content area by reusing a fragment found by tag or adding a new one,
 * then updates the subtitle, fab icon and checked drawer item. The locked dialog is shared state:
 * showLockedDialog creates it, setLockedDialogTimeLeft rewrites its message, and hideLockedDialog
 * or onPause dismiss it and clear the reference.
 */
package com.galdarel.clearlock.Main;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarel.clearlock.AboutActivity;
import com.galdarel.clearlock.AppSelector.AppSelectorView;
import com.galdarel.clearlock.AppSelector.AppSelectorViewImpl;
import com.galdarel.clearlock.GoProActivity;
import com.galdarel.clearlock.LockScheduler.LockSchedulerViewImpl;
import com.galdarel.clearlock.R;
import com.galdarel.clearlock.Utils;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

public class MainViewImpl extends AppCompatActivity implements MainView {

	/**
	 * Section codes passed to both presenter.setSection and loadSection; loadSection ignores any
	 * other value.
	 */
	static int SECTION_APPSELECTOR = 0;
	static int SECTION_LOCKSCHEDULER = 1;

	//MAIN BINDINGS

	//Drawer Layout
	private DrawerLayout drawerLayout;
	private NavigationView navigationView;

    //Toolbar things
	private Toolbar toolbar;
	/**
	 * Its text is replaced by loadSection to match the current section.
	 */
	private TextView subtitle;
	private CollapsingToolbarLayout collapsingToolbarLayout;
	private FloatingActionButton fab;
	/**
	 * Null until onCreateOptionsMenu runs, so setSelectAllVisible stores its value in
	 * shouldShowMenu until then.
	 */
	private MenuItem selectAllMenuItem;
	/**
	 * Pending visibility for the select-all item, applied when the menu is created; starts as
	 * visible.
	 */
	private boolean shouldShowMenu = true;

	//Locked dialog
	private AlertDialog lockedDialog;

	//MVP things
	private MainPresenter presenter;

	//Fragments
	private AppSelectorViewImpl appSelectorFragment;
	private LockSchedulerViewImpl lockSchedulerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting is started before the layout is inflated and the views are bound.
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_main);

		//assign View
		this.presenter = new MainPresenterImpl(this, this);

		//Assign views
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		navigationView = (NavigationView) findViewById(R.id.navigationView);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		subtitle = (TextView) findViewById(R.id.subtitle);
		collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
		fab = (FloatingActionButton) findViewById(R.id.fab);

		//Afegim el listener per controlar l'activitat del drawer
		navigationView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener(){
					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem) {
						// Both section items record the section in the presenter, load it here and
						// close the drawer; Go PRO and About open activities and leave the drawer
						// open.
						switch (menuItem.getItemId()){
							case R.id.navigation_item_1:
								presenter.setSection(SECTION_APPSELECTOR);
								loadSection(SECTION_APPSELECTOR);
								drawerLayout.closeDrawer(Gravity.LEFT);
								break;
							case R.id.navigation_item_2:
								presenter.setSection(SECTION_LOCKSCHEDULER);
								loadSection(SECTION_LOCKSCHEDULER);
								drawerLayout.closeDrawer(Gravity.LEFT);
								break;
							case R.id.navigation_item_go_pro:
								launchGoProActivity();
								break;
							case R.id.navigation_item_about:
								launchAboutActivity();
								break;
						}
						// Returns true for every id, including unknown ones, so each tapped item
						// counts as handled.
						return true;
					}
				});

		//assign actionBarDrawertoggle
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, android.R.string.copy, android.R.string.cancel);
		// The toggle listens to the drawer so the toolbar icon follows the open and closed state.
		drawerLayout.setDrawerListener(toggle);

		// Must run before getSupportActionBar, which has no toolbar to return until this call.
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//Ativem la icona del drawerLayout
		toggle.syncState();

		//Mostrem el tuilo del collapsingToolBarLayout sense emoji
		collapsingToolbarLayout.setTitle("ClearLock");
		collapsingToolbarLayout.setExpandedTitleColor(Color.WHITE);
		collapsingToolbarLayout.setCollapsedTitleTextColor(Color.WHITE);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onFabClicked();
			}
		});

		// Runs last so any view method the presenter calls back finds all fields bound and
		// listeners set.
		presenter.onViewCreate();

	}

	private void launchAboutActivity(){
		Intent aboutIntent = new Intent(this, AboutActivity.class);
		startActivity(aboutIntent);
	}


	private void launchGoProActivity() {
		// Logs an analytics event marking the drawer as the source before opening the Go PRO
		// screen.
		Answers.getInstance().logCustom(new CustomEvent("Go PRO: drawer"));
		Intent goProIntent = new Intent(this, GoProActivity.class);
		startActivity(goProIntent);
	}

	@Override
	public void showTimePickerDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_timepicker, null);
		AlertDialog.Builder timePickerBuilder = new AlertDialog.Builder(this)
				.setTitle(R.string.time_dialog_title)
				.setView(dialogView)
				.setPositiveButton(R.string.time_dialog_positive, null)
				.setNegativeButton(getResources().getString(android.R.string.cancel), null);
		final AlertDialog timePickerDialog = timePickerBuilder.create();

		// The dialog is shown first because its content views can only be found after show.
		timePickerDialog.show();

		final TextView timeTextView = (TextView) timePickerDialog.findViewById(R.id.timeTextView);
		final SeekBar timeSeekBar = (SeekBar) timePickerDialog.findViewById(R.id.timeSeekBar);

		//Set the progress to the last selected time after the dialog is layouted
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener below is registered before this posted task runs, so setting the
				// saved progress also fills timeTextView through onProgressChanged.
				timeSeekBar.setProgress(presenter.getSavedProgress());
			}
		});
		timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress is turned into minutes and then into display text, so the label tracks
				// the bar on both user and programmatic changes.
				timeTextView.setText(Utils.formatMinutes(getApplicationContext(), Utils.fromProgressToMinutes(progress)));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		//Override the onClickListener of positive button in order to avoid the dialog dismissing immediately
		timePickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Minutes come from the bar position at click time, and the presenter is told
				// before the dialog closes.
				presenter.timeSelected(Utils.fromProgressToMinutes(timeSeekBar.getProgress()));
				timePickerDialog.dismiss();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the presenter can refresh state each time the activity comes
		// back into view.
		presenter.onViewStart();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// Kept for later setMenuItemText and setSelectAllVisible calls; visibility uses the
		// buffered flag because a section may have loaded before the menu existed.
		selectAllMenuItem = menu.findItem(R.id.action_selectAll);
		selectAllMenuItem.setTitle(presenter.getSelectAllText());
		selectAllMenuItem.setVisible(shouldShowMenu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				// The toolbar navigation icon opens the drawer; the event still reaches the
				// superclass afterwards.
				drawerLayout.openDrawer(Gravity.LEFT);
				break;
			case R.id.action_selectAll:
				presenter.selectAllPressed();
				break;
			}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public AppSelectorView getAppSelectorFragment() {
		// Throws IllegalStateException until loadSection has run for SECTION_APPSELECTOR, the only
		// place the field is assigned.
		if (appSelectorFragment == null){
			throw new IllegalStateException("Fragment is null.");
		} else {
			return appSelectorFragment;
		}
	}

	// We want the string in task manager recents to have the same color than statusbar
	@Override
	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	public void setTaskDescription() {
		// We don't want to set any label or icon, but we set the color
		Bitmap bitmap = null;
		// Set the color of titleBar according to color of the app
		ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(null, bitmap, getResources().getColor(R.color.colorPrimaryDark));
		// TaskDescription and this overload exist from Lollipop on; @TargetApi only silences the
		// lint check, so the caller has to ensure that API level.
		setTaskDescription(taskDescription);
	}

	@Override
	public void showConfirmDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirmation, null);
		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this)
				.setTitle(R.string.confirm_dialog_title)
				.setMessage(R.string.confirm_dialog_message)
				.setView(dialogView)
				.setPositiveButton(R.string.confirm_dialog_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// The positive button starts the lock through the presenter, and the
						// dialog then closes on its own.
						presenter.startLock();
					}
				})
				.setNegativeButton(getResources().getString(android.R.string.cancel), null);
		AlertDialog confirmDialog = confirmBuilder.create();
		confirmDialog.show();

		// Looked up after show; each click reports the checkbox's new checked state to the
		// presenter.
		final CheckBox askAgain = (CheckBox) confirmDialog.findViewById(R.id.askAgainCheckBox);
		askAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.askAgainSelected(((CheckBox)view ).isChecked());
			}
		});
	}

	@Override
	public void showLockedDialog() {
		// Skipped while a locked dialog is already showing or the activity is finishing, so at
		// most one is built per showing.
		if ((lockedDialog == null || !lockedDialog.isShowing()) && !this.isFinishing()){
			AlertDialog.Builder lockedBuilder = new AlertDialog.Builder(this)
					.setTitle(R.string.locked_dialog_title)
					.setMessage(R.string.locked_dialog_message);
			lockedDialog = lockedBuilder.create();
			// Neither an outside touch nor back can close it; it goes away only through
			// hideLockedDialog or onPause.
			lockedDialog.setCanceledOnTouchOutside(false);
			lockedDialog.setCancelable(false);
			lockedDialog.show();
		}
	}

	@Override
	public void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.permission_dialog_title)
				.setMessage(R.string.permission_dialog_message)
				.setPositiveButton(R.string.permission_dialog_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// Opens the security settings screen by explicit component; when no
							// such activity exists, a toast gives the manual path instead.
							Intent intent = new Intent("android.settings.SECURITY_SETTINGS");
							ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$SecuritySettingsActivity");
							intent.setComponent(cn);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} catch (ActivityNotFoundException e){
							//TODO: translation
							String errorString = "We can't find your settings. Please go to Settings -> Security -> Apps with usage access and enable ClearLock.";
							Toast.makeText(MainViewImpl.this, errorString, Toast.LENGTH_LONG).show();
						}
					}
				}).setCancelable(false);
		builder.show();
	}

	@Override
	public void showUserNotProToast() {
		Toast.makeText(this, R.string.main_toast_user_not_pro, Toast.LENGTH_LONG).show();
	}

	@Override
	public void hideLockedDialog() {
		try {
			// An IllegalArgumentException from dismiss is ignored, and the finally block clears
			// the reference either way so the next showLockedDialog builds a fresh dialog.
			if (lockedDialog != null && lockedDialog.isShowing()){
				lockedDialog.dismiss();
			}
		} catch (IllegalArgumentException ignored) {

		} finally {
			lockedDialog = null;
		}

	}

	@Override
	public void hideGoProItem() {
		// Hides the drawer item at index 2 by position rather than by id, so this depends on the
		// item order in the menu resource.
		navigationView.getMenu().getItem(2).setVisible(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissed and dropped on every pause, so after resume showLockedDialog has to create a
		// new one.
		if (lockedDialog !=null && lockedDialog.isShowing()){
			lockedDialog.dismiss();
		}
		lockedDialog = null;
	}

	@Override
	public void setLockedDialogTimeLeft(String timeLeft) {
		// Has no effect unless the dialog is showing; the message is the base text plus the unlock
		// text and the lowercased time in bold, e.g. "5 Minutes" becomes "<b> 5 minutes</b>.",
		// parsed by Html.fromHtml.
		if (lockedDialog != null && lockedDialog.isShowing()){
			CharSequence message = Html.fromHtml(getString(R.string.locked_dialog_message)+ "<br/><br/>" + getString(R.string.locked_dialog_unlock_in) +"<b> "+ timeLeft.toLowerCase() + "</b>.");
			lockedDialog.setMessage(message);
		}
	}

	@Override
	public void setMenuItemText(String selectAllText) {
		// Relies on onCreateOptionsMenu having already set selectAllMenuItem.
		selectAllMenuItem.setTitle(selectAllText);
	}


	@Override
	public void loadSection(int section) {
		// Looking up by tag reuses a fragment that already exists, such as one restored by the
		// fragment manager, instead of adding a duplicate; replace swaps out whatever is in the
		// container.
		if (section == SECTION_APPSELECTOR){
			//TODO: en tinc clar que cal fer-ho, no em serveix?
			if (getFragmentManager().findFragmentByTag("appSelector") == null){
				appSelectorFragment = new AppSelectorViewImpl();
				getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, appSelectorFragment, "appSelector").commit();
			} else{
				appSelectorFragment = (AppSelectorViewImpl) getFragmentManager().findFragmentByTag("appSelector");
			}

			// App selector: drawer item 0 checked, select-all shown, play icon on the fab.
			navigationView.getMenu().getItem(0).setChecked(true);
			setSelectAllVisible(true);
			subtitle.setText(getString(R.string.main_subtitle));
			fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_av_play_arrow));
		} else if (section == SECTION_LOCKSCHEDULER){
			if (getFragmentManager().findFragmentByTag("lockScheduler") == null){
				lockSchedulerFragment = new LockSchedulerViewImpl();
				getFragmentManager().beginTransaction().replace(R.id.fragmentContainer, lockSchedulerFragment, "lockScheduler").commit();
			} else {
				lockSchedulerFragment = (LockSchedulerViewImpl) getFragmentManager().findFragmentByTag("lockScheduler");
			}
			// Scheduler: drawer item 1 checked, select-all hidden, alarm-add icon on the fab.
			navigationView.getMenu().getItem(1).setChecked(true);
			setSelectAllVisible(false);
			subtitle.setText(R.string.scheduler_subtitle);
			fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_alarm_add));
		}

	}

	private void setSelectAllVisible(boolean visible) {
		//if it's not ready yet, we store the value and set it later when the menu button is ready
		if (selectAllMenuItem != null){
			// Once the menu exists the item is changed directly and shouldShowMenu is left as it
			// was.
			selectAllMenuItem.setVisible(visible);
		} else {
			shouldShowMenu = visible;
		}
	}
}
