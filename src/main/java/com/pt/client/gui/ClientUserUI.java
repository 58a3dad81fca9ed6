/*
 * An SWT desktop window that shows a client's login state and six task counters, with a
 * preferences dialog that edits conf/local.conf. main loads the local config and a language pack
 * chosen by the default locale, builds the main shell, and starts a background thread. Every ten
 * seconds that thread reads a Status object and pushes its values into the labels through
 * syncExec. show then builds the settings dialog, opens it automatically on the first start, and
 * runs the event loop until the main window is disposed. Inside the dialog the country, province
 * and city combos cascade, and each combo's item order matches the IdName list held beside it, so
 * a selection index is used directly as a list index.
 */
package com.pt.client.gui;

import com.pt.client.conf.LanguagePackDefine;
import com.pt.client.conf.LocalConf;
import com.pt.client.conf.PropertiesConf;
import com.pt.client.conf.StandardConf;
import com.pt.client.conf.StandardConf.IdName;
import com.pt.client.conf.Status;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Every widget is kept in a field so the listeners and the public setters can reach it; a widget
 * exists only after the create method that builds it has run.
 */
public class ClientUserUI {

	/**
	 * Created in main before createMainShell runs; the public setters return early while this is
	 * null.
	 */
	private Shell mainShell = null;
	private Menu menuBar = null;
	private Menu fileMenu = null;
	private Menu settingMenu = null;
	private Menu helpMenu = null;

	/**
	 * Gray right-aligned captions at x 236 sit beside white value labels at x 330 in the top-right
	 * corner.
	 */
	private Label labelUserId = null;
	private Label labelUserStatus = null;
	private Label labelUserName = null;
	private Label labelLoginStatus = null;

	private Label labelLoginTime = null;
	private Label labelLoginedStartTime = null;
	private Label labelOnlineTimeTitle = null;
	private Label labelOnlineTime = null;

	/**
	 * Captions for the six task counters, laid out in two columns (x 38 and x 210) and three rows
	 * (y 127, 167 and 207).
	 */
	private Label labelApplyTask = null;
	private Label labelFinishTask = null;
	private Label labelSendTask = null;
	private Label labelTimeoutTask = null;
	private Label labelWaitTask = null;
	private Label labelSendErrorTask = null;

	/**
	 * Value labels beside the counter captions, at x 120 and x 292; they start empty and are
	 * written only by the counter setters.
	 */
	private Label labelAskedCount = null;
	private Label labelFinishedCount = null;
	private Label labelSentCount = null;
	private Label labelTimeoutCount = null;
	private Label labelWaitCount = null;
	private Label labelSentErrorCount = null;

	/**
	 * Each About click rebuilds this window, so the field refers only to the most recently built
	 * About window.
	 */
	private Shell aboutShell = null;
	private Label labelAboutName = null;
	private Link link = null;
	private Label labelAboutVersion = null;
	private Label labelAboutCopyright = null;

	private Button aboutOkButton = null;

	/**
	 * Set back to null by the dialog's close listener; the Preferences handler uses that null to
	 * decide whether to build a new dialog.
	 */
	private Shell settingShell = null;

	private Group loginGroup = null;
	private Label labelSetUser = null;
	private Group locationGroup = null;
	private Text textUserName = null;
	private Label labelSetPassword = null;
	private Text textPassword = null;
	private Label labelSetCountry = null;
	private Combo comboCountry = null;
	private Label labelSetProvince = null;
	private Combo comboProvince = null;
	private Label labelSetCity = null;
	private Combo comboCities = null;

	private Group ispGroup = null;
	private Label labelSetIspName = null;
	private Combo comboIsp = null;
	private Label labelSetNetwork = null;
	private Combo comboNet = null;
	private Group otherGroup = null;

	private Button checkBoxAutoLaunch = null;
	private Button checkBoxMinimalToTray = null;

	private Button saveButton = null;
	private Button cancelButton = null;

	/**
	 * Set first by main, then replaced with a fresh read of conf/local.conf each time fillSetting
	 * runs, so the save handler writes into the most recently read copy.
	 */
	volatile LocalConf m_localConf;

	/**
	 * Holds the place, ISP and network lists. fillSetting reloads it from a file chosen by the
	 * default locale.
	 */
	volatile StandardConf m_standardConf;

	/**
	 * Each list has the same order as the items of its combo, so the list must be replaced
	 * whenever that combo is refilled, or selection indices point at the wrong entries.
	 */
	private volatile List<IdName> m_countries;
	private volatile List<IdName> m_provinces;
	private volatile List<IdName> m_cities;
	private volatile List<IdName> m_isps;
	private volatile List<IdName> m_nets;

	/**
	 * Chosen once in main; every getProp call in the create methods depends on it already being
	 * set.
	 */
	private static PropertiesConf languagePack;

	/**
	 * This method initializes mainShell
	 */
	private void createMainShell() {

		// Expects mainShell to be constructed already. The images are loaded by relative path, so
		// the working directory must contain the conf folder.
		mainShell.setText(languagePack.getProp(LanguagePackDefine.MAIN_TITLE));
		mainShell.setImage(new Image(Display.getCurrent(), "conf/ico18.ico"));
		mainShell.setBackgroundImage(new Image(Display.getCurrent(),
				"conf/back_img.png"));
		// Child labels inherit the shell's background, so they draw over the background image
		// instead of painting their own.
		mainShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		mainShell.setSize(new Point(410, 315));

		// With no layout, every widget below is placed by absolute pixel bounds inside the fixed
		// 410x315 window.
		mainShell.setLayout(null);

		labelUserId = new Label(mainShell, SWT.NONE);
		labelUserId.setBounds(new Rectangle(236, 15, 85, 18));
		labelUserId.setAlignment(SWT.RIGHT);
		labelUserId.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_GRAY));
		labelUserId.setText(languagePack.getProp(LanguagePackDefine.MAIN_USER_ID));

		labelUserStatus = new Label(mainShell, SWT.NONE);
		labelUserStatus.setAlignment(SWT.RIGHT);
		labelUserStatus.setBounds(new Rectangle(236, 35, 85, 18));
		labelUserStatus.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_GRAY));
		labelUserStatus.setText(languagePack.getProp(LanguagePackDefine.MAIN_USER_STATUS));

		labelUserName = new Label(mainShell, SWT.NONE);
		labelUserName.setBounds(new Rectangle(330, 15, 67, 18));
		labelUserName.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		labelUserName.setText("");

		labelLoginStatus = new Label(mainShell, SWT.NONE);
		labelLoginStatus.setBounds(new Rectangle(330, 35, 67, 18));
		labelLoginStatus.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		labelLoginStatus.setText("");

		labelLoginTime = new Label(mainShell, SWT.NONE);
		labelLoginTime.setBounds(new Rectangle(10, 66, 80, 18));
		labelLoginTime.setAlignment(SWT.RIGHT);
		labelLoginTime.setText(languagePack.getProp(LanguagePackDefine.MAIN_LOGIN_TIME));

		labelLoginedStartTime = new Label(mainShell, SWT.NONE);
		labelLoginedStartTime.setBounds(new Rectangle(95, 66, 121, 18));
		labelLoginedStartTime.setForeground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_WHITE));
		labelLoginedStartTime.setText("2009-12-12 17：10");

		labelOnlineTimeTitle = new Label(mainShell, SWT.NONE);
		labelOnlineTimeTitle.setBounds(new Rectangle(196, 66, 120, 18));
		labelOnlineTimeTitle.setAlignment(SWT.RIGHT);
		labelOnlineTimeTitle.setText(languagePack.getProp(LanguagePackDefine.MAIN_ONLINE_TIME));

		labelOnlineTime = new Label(mainShell, SWT.NONE);
		labelOnlineTime.setBounds(new Rectangle(320, 66, 97, 18));
		labelOnlineTime.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		labelOnlineTime.setText("");

		labelApplyTask = new Label(mainShell, SWT.NONE);
		labelApplyTask.setBounds(new Rectangle(38, 127, 80, 18));
		labelApplyTask.setAlignment(SWT.RIGHT);
		labelApplyTask.setText(languagePack.getProp(LanguagePackDefine.MAIN_APPLY_TASK));

		labelFinishTask = new Label(mainShell, SWT.NONE);
		labelFinishTask.setBounds(new Rectangle(38, 167, 80, 18));
		labelFinishTask.setAlignment(SWT.RIGHT);
		labelFinishTask.setText(languagePack.getProp(LanguagePackDefine.MAIN_FINISH_TASK));

		labelSendTask = new Label(mainShell, SWT.NONE);
		labelSendTask.setBounds(new Rectangle(38, 207, 80, 18));
		labelSendTask.setAlignment(SWT.RIGHT);
		labelSendTask.setText(languagePack.getProp(LanguagePackDefine.MAIN_SEND_TASK));

		labelTimeoutTask = new Label(mainShell, SWT.NONE);
		labelTimeoutTask.setBounds(new Rectangle(210, 127, 80, 18));
		labelTimeoutTask.setAlignment(SWT.RIGHT);
		labelTimeoutTask.setText(languagePack.getProp(LanguagePackDefine.MAIN_TIMEOUT_TASK));

		labelWaitTask = new Label(mainShell, SWT.NONE);
		labelWaitTask.setBounds(new Rectangle(210, 167, 80, 18));
		labelWaitTask.setAlignment(SWT.RIGHT);
		labelWaitTask.setText(languagePack.getProp(LanguagePackDefine.MAIN_WAIT_TASK));

		labelSendErrorTask = new Label(mainShell, SWT.NONE);
		labelSendErrorTask.setBounds(new Rectangle(210, 207, 80, 18));
		labelSendErrorTask.setAlignment(SWT.RIGHT);
		labelSendErrorTask.setText(languagePack.getProp(LanguagePackDefine.MAIN_SEND_ERROR_TASK));

		labelAskedCount = new Label(mainShell, SWT.NONE);
		labelAskedCount.setBounds(new Rectangle(120, 127, 40, 18));
		labelAskedCount.setText("");

		labelFinishedCount = new Label(mainShell, SWT.NONE);
		labelFinishedCount.setBounds(new Rectangle(120, 167, 40, 18));
		labelFinishedCount.setText("");

		labelSentCount = new Label(mainShell, SWT.NONE);
		labelSentCount.setBounds(new Rectangle(120, 207, 40, 18));
		labelSentCount.setText("");

		labelTimeoutCount = new Label(mainShell, SWT.NONE);
		labelTimeoutCount.setBounds(new Rectangle(292, 127, 40, 18));
		labelTimeoutCount.setText("");

		labelWaitCount = new Label(mainShell, SWT.NONE);
		labelWaitCount.setBounds(new Rectangle(292, 167, 40, 18));
		labelWaitCount.setText("");

		labelSentErrorCount = new Label(mainShell, SWT.NONE);
		labelSentErrorCount.setBounds(new Rectangle(292, 207, 40, 18));
		labelSentErrorCount.setText("");

		// The menu captions are literal strings and do not come from the language pack.
		menuBar = new Menu(mainShell, SWT.BAR);
		MenuItem fileMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		fileMenuItem.setText("File");
		MenuItem settingMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		settingMenuItem.setText("Setting");
		MenuItem helpMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		helpMenuItem.setText("Help");

		// ---about operation
		helpMenu = new Menu(helpMenuItem);
		// The About handler builds a fresh About window on every click and then shows it.
		MenuItem pushAbout = new MenuItem(helpMenu, SWT.PUSH);
		pushAbout.setText("About");
		pushAbout.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				createAboutShell();
				aboutShell.setVisible(true);

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		helpMenuItem.setMenu(helpMenu);

		// ---setting operation
		settingMenu = new Menu(settingMenuItem);
		// The dialog is rebuilt only after the previous one was closed. It is refilled from the
		// config files on every opening, so it shows the saved values rather than edits that were
		// never saved.
		MenuItem pushPreferences = new MenuItem(settingMenu, SWT.PUSH);
		pushPreferences.setText("Preferences");
		pushPreferences.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				if (settingShell == null)
					createSettingShell();

				fillSetting();

				settingShell.setVisible(true);
				settingShell.forceActive();

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		settingMenuItem.setMenu(settingMenu);

		// ---file operation
		fileMenu = new Menu(fileMenuItem);
		MenuItem pushFileExit = new MenuItem(fileMenu, SWT.PUSH);
		pushFileExit.setText("Exit");
		pushFileExit.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Closing disposes the shell, which ends the event loop in show, and that loop is
				// followed by the process exit.
				mainShell.close();

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		fileMenuItem.setMenu(fileMenu);

		mainShell.setMenuBar(menuBar);

		mainShell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {
			}

		});

		mainShell.addShellListener(new ShellAdapter() {
			public void shellIconified(ShellEvent e) {
			}
		});
	}

	/**
	 * This method initializes aboutShell
	 */
	private void createAboutShell() {

		// The About window has no parent shell, so it is a separate top-level window placed at
		// fixed screen position 132,132 with size 410x290.
		aboutShell = new Shell();
		aboutShell.setImage(new Image(Display.getCurrent(), "conf/ico18.ico"));
		aboutShell.setBackgroundMode(SWT.INHERIT_DEFAULT);
		aboutShell.setLayout(null);
		aboutShell.setText(languagePack.getProp(LanguagePackDefine.ABOUT_ABOUT));
		aboutShell.setBounds(new Rectangle(132, 132, 410, 290));

		labelAboutName = new Label(aboutShell, SWT.NONE);
		labelAboutName.setBounds(new Rectangle(100, 89, 200, 36));
		labelAboutName.setAlignment(SWT.CENTER);
		labelAboutName.setForeground(new Color(Display.getCurrent(), 255, 128,
				64));
		labelAboutName.setText(languagePack.getProp(LanguagePackDefine.ABOUT_HONGGANJU));

		link = new Link(aboutShell, SWT.NONE);
		link.setBounds(new Rectangle(120, 125, 200, 23));
		link.setForeground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_WHITE));
		link.setText(languagePack.getProp(LanguagePackDefine.ABOUT_URL));

		labelAboutVersion = new Label(aboutShell, SWT.NONE);
		labelAboutVersion.setBounds(new Rectangle(100, 152, 200, 19));
		labelAboutVersion.setAlignment(SWT.CENTER);
		labelAboutVersion.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_WHITE));
		labelAboutVersion.setText(languagePack.getProp(LanguagePackDefine.ABOUT_VERSION));

		labelAboutCopyright = new Label(aboutShell, SWT.NONE);
		labelAboutCopyright.setBounds(new Rectangle(100, 175, 200, 21));
		labelAboutCopyright.setAlignment(SWT.CENTER);
		labelAboutCopyright.setForeground(Display.getCurrent()
				.getSystemColor(SWT.COLOR_WHITE));

		labelAboutCopyright.setText(languagePack.getProp(LanguagePackDefine.ABOUT_COPYRIGHT));

		aboutOkButton = new Button(aboutShell, SWT.NONE);
		aboutOkButton.setBounds(new Rectangle(175, 210, 50, 29));
		aboutOkButton.setText(languagePack.getProp(LanguagePackDefine.ABOUT_OK));
		// Only hides the window. The listener reacts to a mouse release over the button.
		aboutOkButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				aboutShell.setVisible(false);

			}

		});

		aboutShell.setBackgroundImage(new Image(Display.getCurrent(),
				"conf/about.png"));
	}

	/**
	 * Must run after main has set the language pack and built the main shell. It blocks in the
	 * event loop until the main window is disposed.
	 */
	public void show() throws Exception {

		// fill the setting info.
		createSettingShell();

		// fillSetting rereads conf/local.conf into m_localConf, so the isStarted check below
		// reflects the file's contents.
		fillSetting();

		// On the first run the started flag is written to the file right away, before the user
		// saves anything, so the dialog opens automatically only once.
		if (!m_localConf.isStarted()) {

			// first started,set the start flag.
			m_localConf.setStarted(true);
			m_localConf.saveConf("conf/local.conf");

			// show the dialog
			settingShell.setVisible(true);
			settingShell.forceActive();

		}

		// readAndDispatch returns false when no event is pending, and the thread then sleeps until
		// the display wakes it; this loop is also what runs the syncExec updates from the status
		// thread.
		while (!mainShell.isDisposed()) {
			if (!Display.getDefault().readAndDispatch())
				Display.getDefault().sleep();
		}

		// Reached only after the main window is disposed. System.exit also ends the status thread,
		// whose endless loop would otherwise keep the JVM alive.
		Display.getDefault().dispose();
		System.exit(0);
	}

	/**
	 * This method initializes settingShell
	 */
	private void createSettingShell() {

		settingShell = new Shell();
		settingShell.setImage(new Image(Display.getCurrent(), "conf/ico18.ico"));
		settingShell.setLayout(null);
		settingShell.setText(languagePack.getProp(LanguagePackDefine.SET_TITLE));

		// settingShell must be assigned before this point, because each group uses it as its
		// parent.
		createLoginGroup();

		createLocationGroup();

		createIspGroup();

		createOtherGroup();

		settingShell.setSize(new Point(513, 313));
		settingShell.addShellListener(new ShellAdapter() {
			public void shellClosed(ShellEvent e) {

				// Clearing the field is what makes the Preferences handler build a new dialog next
				// time.
				settingShell = null;
			}

		});

		saveButton = new Button(settingShell, SWT.NONE);
		saveButton.setBounds(new Rectangle(322, 244, 82, 30));
		saveButton.setText(languagePack.getProp(LanguagePackDefine.SET_SAVE));
		saveButton.addMouseListener(new MouseAdapter() {
			// The save handler copies the dialog's fields into m_localConf, writes conf/local.conf
			// and closes the dialog. A write failure is only printed, and the dialog closes
			// anyway.
			public void mouseUp(MouseEvent e) {

				// get data from settingShell
				m_localConf.setUserName(textUserName.getText());
				m_localConf.setPassword(textPassword.getText());

				// set area
				String area = null;
				// The most specific selected level wins: the city id, else the province id, else
				// the country id. For example, a chosen country and province with no city gives
				// the province id. With nothing selected, setArea receives null.
				if (area == null) {
					int idx = comboCities.getSelectionIndex();
					if (idx >= 0) {
						area = m_cities.get(idx).getId();
					}
				}
				if (area == null) {
					int idx = comboProvince.getSelectionIndex();
					if (idx >= 0) {
						area = m_provinces.get(idx).getId();
					}
				}
				if (area == null) {
					int idx = comboCountry.getSelectionIndex();
					if (idx >= 0) {
						area = m_countries.get(idx).getId();
					}
				}
				m_localConf.setArea(area);

				// set isp
				int idx = comboIsp.getSelectionIndex();
				// Index -1 (nothing selected) leaves the stored ISP or network value unchanged,
				// whereas area is always overwritten. Both check boxes are always written.
				if (idx >= 0) {
					m_localConf.setIsp(m_isps.get(idx).getId());
				}
				// set net
				idx = comboNet.getSelectionIndex();
				if (idx >= 0) {
					m_localConf.setSurfMode(m_nets.get(idx).getId());
				}
				// set flag
				if (checkBoxAutoLaunch.getSelection())
					m_localConf.setLaunchAtStartup(true);
				else
					m_localConf.setLaunchAtStartup(false);

				if (checkBoxMinimalToTray.getSelection())
					m_localConf.setLauntchInTray(true);
				else
					m_localConf.setLauntchInTray(false);

				// save to local config file
				try {

					m_localConf.saveConf("conf/local.conf");

				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// close triggers the dialog's close listener, which clears settingShell.
				settingShell.close();

			}

		});

		cancelButton = new Button(settingShell, SWT.NONE);
		cancelButton.setBounds(new Rectangle(413, 244, 77, 30));
		cancelButton.setText(languagePack.getProp(LanguagePackDefine.SET_CANCEL));

		// The cancel handler leaves m_localConf untouched; the next opening rereads the file
		// anyway.
		cancelButton.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {

				settingShell.close();

			}

		});
	}

	/**
	 * This method initializes the login group
	 */
	private void createLoginGroup() {
		// The login group spans the dialog's full width at the top. The user name and password
		// fields share one row.
		loginGroup = new Group(settingShell, SWT.NONE);
		loginGroup.setLayout(null);
		loginGroup.setText(languagePack.getProp(LanguagePackDefine.SET_LOGIN));
		loginGroup.setBounds(new Rectangle(6, 12, 480, 53));

		labelSetUser = new Label(loginGroup, SWT.NONE);
		labelSetUser.setAlignment(SWT.RIGHT);
		labelSetUser.setBounds(new Rectangle(11, 21, 70, 18));
		labelSetUser.setText(languagePack.getProp(LanguagePackDefine.SET_USER));

		textUserName = new Text(loginGroup, SWT.BORDER);
		textUserName.setBounds(new Rectangle(88, 20, 120, 20));

		labelSetPassword = new Label(loginGroup, SWT.NONE);
		labelSetPassword.setBounds(new Rectangle(260, 21, 70, 18));
		labelSetPassword.setAlignment(SWT.RIGHT);
		labelSetPassword.setText(languagePack.getProp(LanguagePackDefine.SET_PWD));

		textPassword = new Text(loginGroup, SWT.BORDER);
		textPassword.setBounds(new Rectangle(340, 20, 120, 20));
		// Only the display is masked. The text holds the plain password, which fillSetting loads
		// from the config and the save handler writes back.
		textPassword.setEchoChar('*');

	}

	/**
	 * This method initializes the location group
	 */
	private void createLocationGroup() {
		locationGroup = new Group(settingShell, SWT.NONE);
		locationGroup.setLayout(null);
		locationGroup.setText(languagePack.getProp(LanguagePackDefine.SET_LOCATION));
		locationGroup.setBounds(new Rectangle(6, 72, 245, 100));

		labelSetCountry = new Label(locationGroup, SWT.NONE);
		labelSetCountry.setBounds(new Rectangle(12, 23, 90, 18));
		labelSetCountry.setAlignment(SWT.RIGHT);
		labelSetCountry.setText(languagePack.getProp(LanguagePackDefine.SET_COUNTRY));

		// Each combo is created right after its caption label. The country listener refers to
		// comboProvince and comboCities, which exist before any selection event can arrive.
		createComboCountry();

		labelSetProvince = new Label(locationGroup, SWT.NONE);
		labelSetProvince.setBounds(new Rectangle(12, 47, 90, 18));
		labelSetProvince.setAlignment(SWT.RIGHT);
		labelSetProvince.setText(languagePack.getProp(LanguagePackDefine.SET_PROVINCE));

		createComboProvince();

		labelSetCity = new Label(locationGroup, SWT.NONE);
		labelSetCity.setBounds(new Rectangle(12, 70, 90, 18));
		labelSetCity.setAlignment(SWT.RIGHT);
		labelSetCity.setText(languagePack.getProp(LanguagePackDefine.SET_CITY));

		createComboCities();

	}

	/**
	 * This method initializes the country combo
	 */
	private void createComboCountry() {
		comboCountry = new Combo(locationGroup, SWT.READ_ONLY);
		comboCountry.setBounds(new Rectangle(108, 22, 120, 20));
		// Refilling the lower levels here keeps m_provinces aligned with comboProvince's items.
		comboCountry.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Both lower levels are cleared first. Cities stay empty until a province is
				// picked, so a stale city can never sit under a new country.
				comboProvince.removeAll();
				comboCities.removeAll();

				int idx = comboCountry.getSelectionIndex();
				IdName c = m_countries.get(idx);
				m_provinces = m_standardConf.getProvinces(c.getId());
				// If the country has no provinces, the province combo is left empty.
				if (m_provinces != null) {
					for (IdName p : m_provinces) {
						comboProvince.add(p.getName());
					}
				}

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * This method initializes the province combo
	 */
	private void createComboProvince() {
		comboProvince = new Combo(locationGroup, SWT.READ_ONLY);
		comboProvince.setBounds(new Rectangle(108, 46, 120, 20));
		// The province listener mirrors the country listener one level down and replaces m_cities
		// to match the new items.
		comboProvince.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				comboCities.removeAll();

				int idx = comboProvince.getSelectionIndex();
				IdName p = m_provinces.get(idx);
				m_cities = m_standardConf.getCities(p.getId());

				if (m_cities != null) {
					for (IdName c : m_cities) {
						comboCities.add(c.getName());
					}
				}

			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	/**
	 * This method initializes the city combo
	 */
	private void createComboCities() {
		// The city combo has no listener; only the save handler reads its selection.
		comboCities = new Combo(locationGroup, SWT.READ_ONLY);
		comboCities.setBounds(new Rectangle(108, 69, 120, 20));
	}

	/**
	 * This method initializes the ISP group
	 */
	private void createIspGroup() {
		ispGroup = new Group(settingShell, SWT.NONE);
		ispGroup.setLayout(null);
		ispGroup.setText(languagePack.getProp(LanguagePackDefine.SET_ISP));
		ispGroup.setBounds(new Rectangle(255, 72, 231, 100));

		labelSetIspName = new Label(ispGroup, SWT.NONE);
		labelSetIspName.setBounds(new Rectangle(5, 22, 95, 18));
		labelSetIspName.setAlignment(SWT.RIGHT);
		labelSetIspName.setText(languagePack.getProp(LanguagePackDefine.SET_ISP_NAME));

		createComboIsp();

		labelSetNetwork = new Label(ispGroup, SWT.NONE);
		labelSetNetwork.setBounds(new Rectangle(5, 51, 95, 18));
		labelSetNetwork.setAlignment(SWT.RIGHT);
		labelSetNetwork.setText(languagePack.getProp(LanguagePackDefine.SET_NETWORK));

		createComboNet();

	}

	/**
	 * This method initializes the ISP combo
	 */
	private void createComboIsp() {
		// Filled in fillSetting from m_isps, in list order.
		comboIsp = new Combo(ispGroup, SWT.READ_ONLY);
		comboIsp.setBounds(new Rectangle(106, 21, 110, 20));
	}

	/**
	 * This method initializes the network combo
	 */
	private void createComboNet() {
		// Filled in fillSetting from m_nets, in list order.
		comboNet = new Combo(ispGroup, SWT.READ_ONLY);
		comboNet.setBounds(new Rectangle(106, 50, 110, 20));
	}

	/**
	 * This method initializes the other options group
	 */
	private void createOtherGroup() {
		otherGroup = new Group(settingShell, SWT.NONE);
		otherGroup.setLayout(null);
		otherGroup.setText(languagePack.getProp(LanguagePackDefine.SET_OTHER));
		otherGroup.setBounds(new Rectangle(6, 180, 480, 54));

		// The auto-launch box sits on the right (x 250), and the tray box is on the left (x 13).
		checkBoxAutoLaunch = new Button(otherGroup, SWT.CHECK);
		checkBoxAutoLaunch.setBounds(new Rectangle(250, 17, 220, 20));
		checkBoxAutoLaunch.setText(languagePack.getProp(LanguagePackDefine.SET_ONSTART));

		checkBoxMinimalToTray = new Button(otherGroup, SWT.CHECK);
		checkBoxMinimalToTray.setBounds(new Rectangle(13, 15, 220, 25));
		checkBoxMinimalToTray.setText(languagePack.getProp(LanguagePackDefine.SET_INTRAY));

	}

	/**
	 * Rereads both config files and loads their values into the dialog. The lists and combos are
	 * refilled in an order where each child level depends on the parent resolved before it.
	 */
	private void fillSetting() {

		// Any exception is printed and the remaining steps are skipped, which can leave the dialog
		// partly filled.
		try {
			// Any default language code containing "zh" selects the first list file; every other
			// language gets the English one. main applies the same rule to the language pack.
			String lang = Locale.getDefault().getLanguage();
			if (lang.indexOf("zh") >= 0) {
				m_standardConf = StandardConf.read("conf/standard.conf");
				
			} else {
				m_standardConf = StandardConf.read("conf/standard_en.conf");
			}
			
			
			// Replaces m_localConf, so values set by main or by earlier saves are reread from
			// disk.
			m_localConf = LocalConf.readConf("conf/local.conf");

			// fill the network information
			String isp = m_localConf.getIsp();
			m_isps = m_standardConf.getIsps();
			if (m_isps != null)
				comboIsp.removeAll();
			// Names are added in list order. On a read-only combo, setText selects the item whose
			// text matches, so the saved id becomes the initial selection.
			for (IdName s : m_isps) {
				comboIsp.add(s.getName());
				if (isp != null && isp.equals(s.getId())) {
					comboIsp.setText(s.getName());
				}
			}

			String net = m_localConf.getSurfMode();
			m_nets = m_standardConf.getNets();
			if (m_nets != null)
				comboNet.removeAll();
			for (IdName n : m_nets) {
				comboNet.add(n.getName());
				if (net != null && net.equals(n.getId())) {
					comboNet.setText(n.getName());
				}
			}

			// check launch at start and minima to tray check box
			if (m_localConf.isLaunchAtStartup())
				checkBoxAutoLaunch.setSelection(true);
			// The check boxes are only ever set to true here; they are never explicitly cleared.
			if (m_localConf.isLauntchInTray())
				checkBoxMinimalToTray.setSelection(true);

			// username & password
			if (m_localConf.getUserName() != null)
				textUserName.setText(m_localConf.getUserName());

			if (m_localConf.getPassword() != null)
				textPassword.setText(m_localConf.getPassword());

			// area
			String area = m_localConf.getArea();
			// The single stored area id is looked up at all three levels. A level whose lookup
			// returns null is left unselected.
			IdName country = null;
			IdName province = null;
			IdName city = null;

			if (area != null) {
				// resolve country, province and city from the area id
				country = m_standardConf.getCountry(area);
				province = m_standardConf.getProvince(area);
				city = m_standardConf.getCity(area);

			}

			// The country combo is always refilled, even when no area is stored.
			m_countries = m_standardConf.getCountries();
			comboCountry.removeAll();
			for (IdName c : m_countries) {
				comboCountry.add(c.getName());
				if (country != null) {
					if (c.getId().equals(country.getId())) {
						comboCountry.setText(country.getName());
					}
				}
			}

			comboProvince.removeAll();
			// The province list is loaded only for a resolved country, keeping m_provinces aligned
			// with the combo's items.
			if (country != null) {
				m_provinces = m_standardConf.getProvinces(country.getId());

				for (IdName c : m_provinces) {
					comboProvince.add(c.getName());
					if (province != null) {
						if (c.getId().equals(province.getId())) {

							comboProvince.setText(province.getName());
						}
					}

				}
			}

			comboCities.removeAll();
			// Cities are listed only when both the country and the province resolved from the
			// stored area.
			if (country != null) {
				if (province != null) {
					m_cities = m_standardConf.getCities(province.getId());
					for (IdName c : m_cities) {
						comboCities.add(c.getName());
						if (city != null) {
							if (c.getId().equals(city.getId())) {

								comboCities.setText(city.getName());
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	void initialUiData(LocalConf conf) {

		// Must run after createMainShell. It puts the configured user name in place and blanks
		// every other value label, including the fixed start-time text set in createMainShell.
		labelUserName.setText(conf.getUserName() != null ? conf.getUserName() : "");
		labelLoginStatus.setText("");

		labelLoginedStartTime.setText("");
		labelOnlineTime.setText("");

		labelAskedCount.setText("");
		labelTimeoutCount.setText("");

		labelFinishedCount.setText("");
		labelWaitCount.setText("");

		labelSentCount.setText("");
		labelSentErrorCount.setText("");
	}

	public static void main(String[] args) throws Exception {

		// The config is read before any window exists. It is handed to the UI below and later
		// reread by fillSetting.
		LocalConf conf = LocalConf.readConf("conf/local.conf");

		String lang = Locale.getDefault().getLanguage();

		// The same locale rule that fillSetting uses for the list files chooses the text file
		// here.
		if (lang.indexOf("zh") >= 0) {
			languagePack = PropertiesConf.getInstance("conf/cn.define","utf-8");
		} else {
			languagePack = PropertiesConf.getInstance("conf/en.define","utf-8");
		}

		// The order below matters: the language pack is already loaded, the main shell must exist
		// before the status thread starts, and show comes last because it blocks.
		final ClientUserUI ui = new ClientUserUI();
		// The main window is created here rather than in createMainShell, which assumes mainShell
		// already exists; only close and minimize trims are given, so the window cannot be resized
		// or maximized.
		ui.mainShell = new Shell(SWT.CLOSE | SWT.MIN);
		// createMainShell does not read m_localConf; initialUiData uses it right after.
		ui.m_localConf = conf;
		ui.createMainShell();
		// Must follow createMainShell because it writes to labels created there.
		ui.initialUiData(ui.m_localConf);

		// Opening here lets the window appear before the status thread starts pushing values.
		ui.mainShell.open();

		// Reads the status file whose keys (status, asktask, finishtask and others) feed the
		// labels.
		final Status status = Status.read("conf/status");

		// first run and deal status not found condition
		if (!status.reload(600000)) {

			// When reload returns false, the values fall back to the offline text and zero counts.
			// The two times become null, so their labels keep their last text, because the string
			// setters ignore null.
			status.setValue("status",languagePack.getProp(LanguagePackDefine.MAIN_USER_STATUS_OFFLINE));
			status.setValue("asktask","0");
			status.setValue("finishtask","0");
			status.setValue("overtimetask","0");
			status.setValue("senttask","0");
			status.setValue("senterror", "0");
			status.setValue("onlinetime", null);
			status.setValue("logintime", null);
		}

		// The status thread loops forever. Each pass pushes the values, sleeps, reloads the status
		// with the same fallback, then checks for an update. Any exception is printed and the loop
		// continues.
		Thread statusShow = new Thread(new Runnable() {

			public void run() {
				while (true) {
					try {

						// Each setter blocks in syncExec until the UI thread runs it, so the first
						// pass waits until show reaches its event loop.
						ui
								.loginInfo(status.getValue("status"));
						ui
								.askedTaskCount(status.getIntValue("asktask"));
						ui.finishedTaskCount(status
								.getIntValue("finishtask"));
						ui.timeoutTaskCount(status
								.getIntValue("overtimetask"));
						ui.sentTaskCount(status.getIntValue("senttask"));
						ui
								.sendErrorTaskCount(status.getIntValue("senterror"));
						ui.loginUser(status.getValue("user"));
						ui.loginOnlineTime(status.getValue("onlinetime"));
						ui.loginStartTime(status.getValue("logintime"));
						// 10000 ms, so the labels refresh about every ten seconds.
						Thread.sleep(10000);

						// reload status and process the deal status timeout
						// condition
						if (!status.reload(600000)) {

							// Same fallback as at startup, applied whenever a later reload fails.
							status.setValue("status",languagePack.getProp(LanguagePackDefine.MAIN_USER_STATUS_OFFLINE));
							status.setValue("asktask","0");
							status.setValue("finishtask","0");
							status.setValue("overtimetask","0");
							status.setValue("senttask","0");
							status.setValue("senterror", "0");
							status.setValue("onlinetime", null);
							status.setValue("logintime", null);
						}

						// An update runs only if tmp/updating was modified within the last 30
						// seconds. For example, a file touched 20 s ago gives lastModified + 30000
						// >= now and starts the update; at 40 s it is ignored.
						File exitFile = new File("tmp/updating");
						if (exitFile.exists()
								&& (exitFile.lastModified() + 30000) >= System
										.currentTimeMillis()) {
							// The batch file is run by relative name. The ten-second wait gives it
							// time to start before this process exits.
							String cmd = "update_ui.bat";
							Runtime.getRuntime().exec(cmd);

							Thread.sleep(10000);
							Runtime.getRuntime().exit(0);

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Started before show, so its first syncExec waits until the event loop runs.
		statusShow.start();

		// Blocks until the main window is disposed, then exits the process.
		ui.show();

	}

	

	/**
	 * Negative counts are ignored, leaving the label unchanged; the mainShell check keeps calls made
	 * before the window exists from touching widgets.
	 */
	public void askedTaskCount(final int count) {

		// The counter setters use -1 or any other negative value to mean "leave unchanged".
		if (mainShell == null || count < 0) {
			return;
		}

		// Skips the update once the display is disposed, which happens after show's loop ends.
		if (!Display.getDefault().isDisposed()) {

			// Label text must be set on the UI thread. syncExec runs the runnable there and blocks
			// the calling thread until it finishes.
			Runnable runnable = new Runnable() {

				public void run() {
					labelAskedCount.setText(String.valueOf(count));

				}
			};

			// Uses the default display, which is the one the widgets above were created on.
			Display.getDefault().syncExec(runnable);
		}
	}

	/**
	 * Follows the same guards and syncExec pattern as askedTaskCount, for the finished-task label.
	 */
	public void finishedTaskCount(final int count) {
		if (mainShell == null || count < 0) {
			return;
		}

		if (!Display.getDefault().isDisposed()) {

			Runnable runnable = new Runnable() {

				public void run() {
					labelFinishedCount.setText(String.valueOf(count));
				}
			};

			Display.getDefault().syncExec(runnable);
		}

	}

	

	/**
	 * A null message is ignored, so a missing status value leaves the previous login text in
	 * place.
	 */
	public void loginInfo(final String msg) {

		// The string setters treat null the way the counter setters treat negative counts.
		if (mainShell == null || msg == null) {
			return;
		}

		if (!Display.getDefault().isDisposed()) {

			Runnable runnable = new Runnable() {

				public void run() {
					labelLoginStatus.setText(msg);
				}
			};

			Display.getDefault().syncExec(runnable);
		}

	}

	/**
	 * Updates the white user-name label at the top right. A null name is ignored, so a missing
	 * status value keeps the name set by initialUiData.
	 */
	public void loginUser(final String username) {

		if (mainShell == null || username == null) {
			return;
		}

		if (!Display.getDefault().isDisposed()) {

			Runnable runnable = new Runnable() {

				public void run() {
					labelUserName.setText(username);
				}
			};

			Display.getDefault().syncExec(runnable);
		}

	}

	/**
	 * Sets the login start label. Null comes from a failed status reload and leaves the label as
	 * it was.
	 */
	public void loginStartTime(final String startTime) {
		if (mainShell == null || startTime == null) {
			return;
		}

		if (!Display.getDefault().isDisposed()) {

			Runnable runnable = new Runnable() {

				public void run() {
					labelLoginedStartTime.setText(startTime);

				}
			};

			Display.getDefault().syncExec(runnable);
		}

	}

	/**
	 * Sets the online-time label under the same null rule as loginStartTime.
	 */
	public void loginOnlineTime(final String onlineTime) {
		if (mainShell == null || onlineTime == null) {
			return;
		}

		if (!Display.getDefault().isDisposed()) {

			Runnable runnable = new Runnable() {

				public void run() {
					labelOnlineTime.setText(onlineTime);

				}
			};

			Display.getDefault().syncExec(runnable);
		}

	}

	

	/**
	 * Sets the send-error counter label, ignoring negative counts.
	 */
	public void sendErrorTaskCount(final int count) {
		if (mainShell == null || count < 0) {
			return;
		}

		if (!Display.getDefault().isDisposed()) {

			Runnable runnable = new Runnable() {

				public void run() {
					labelSentErrorCount.setText(String.valueOf(count));
				}
			};

			Display.getDefault().syncExec(runnable);
		}

	}

	

	/**
	 * Sets the sent-task counter label, ignoring negative counts.
	 */
	public void sentTaskCount(final int count) {
		if (mainShell == null || count < 0) {
			return;
		}

		if (!Display.getDefault().isDisposed()) {

			Runnable runnable = new Runnable() {

				public void run() {
					labelSentCount.setText(String.valueOf(count));

				}
			};

			Display.getDefault().syncExec(runnable);
		}

	}

	/**
	 * Sets the timeout counter label, which is fed from the status key overtimetask.
	 */
	public void timeoutTaskCount(final int count) {

		if (mainShell == null || count < 0) {
			return;
		}

		if (!Display.getDefault().isDisposed()) {

			Runnable runnable = new Runnable() {

				public void run() {
					labelTimeoutCount.setText(String.valueOf(count));

				}
			};

			Display.getDefault().syncExec(runnable);
		}

	}

	

}
