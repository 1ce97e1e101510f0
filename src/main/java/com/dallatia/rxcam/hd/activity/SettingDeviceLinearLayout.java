/*
 * Provides a form for adding a new device entry or editing an existing one, and for logging the
 * device in after it is saved. A spinner picks one of three login modes: address plus port, DDNS
 * id, or product id. The mode decides which table rows are visible and which fields are validated,
 * stored and compared. mCurrEyeHomeDevice holds the live edits, while mOldEyeHomeDevice and
 * mSelEyeHomeDevice hold copies of the last saved state, which decide whether a save needs a
 * logout and a new login. Saves go to the database through DBhelper, and logins go through
 * DevicesManager. Login and validation outcomes come back as numbered Messages on ProcessHandler,
 * which updates the status text, dismisses the wait dialog or posts further messages.
 */
package com.dallatia.rxcam.hd.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.CustomToast;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;

public class SettingDeviceLinearLayout extends BaseLinearLayout {
    private final static String TAG = "SettingDeviceLinearLayout";
    private DBhelper mDBhelper;
    private EditText mDeviceNameText;
    private ImageButton mOpenCameraBtn;
    private Spinner mLoginModeSpinner = null;
    private ArrayAdapter<String> mLoginModeSpinnerAdapter = null;
    private TableRow mLoginModeTableRow;
    private TableRow mLoginAddressTableRow;
    private TableRow mLoginProductIdRow;
    private TableRow mDevicePortTableRow;
    private EditText mDeviceDDNSidText;
    private EditText mDeviceIPText;
    private EditText mDeviceProductIdText;
    private EditText mDevicePortText;
    private EditText mUsrNameText;
    private EditText mUsrPasswordText;
    private EditText mChnumText;
    private TextView mConnStatusText;
    /**
     * Copy of the current device made whenever the form is loaded or saved; it is written but
     * never read in this class.
     */
    private EyeHomeDevice mSelEyeHomeDevice;
    /**
     * Baseline from the last load or save; isLoginMsgSame, checkCurrDeviceLoginDataChanged and
     * checkIsDuplicate compare the form against it.
     */
    private EyeHomeDevice mOldEyeHomeDevice;
    /**
     * Device object edited by the form; in edit mode it is the caller's instance itself, so
     * changes to its flags are visible to the caller at once.
     */
    private EyeHomeDevice mCurrEyeHomeDevice;
    private SCDevice mScDevice;
    /**
     * Must be an Activity for the camera button, because its listener casts it in order to call
     * startActivityForResult.
     */
    private Context mContext = null;
    /**
     * True while editing a stored device; doSaveDevice also sets it after the first insert, so a
     * second save updates the row instead of inserting a duplicate.
     */
    private boolean isFromDevice = false;
    /**
     * Default-name counter read from the "devices_count" preferences when a blank form is
     * prepared.
     */
    private int devices_count = 0;
    public static boolean isOpenCamera = false;// true则可以打开摄像头扫描
    /**
     * Guards the DDNS P2P-type-0 login path so that only one such login thread runs at a time.
     */
    private boolean onProcessing = false;
    private DevicesManager mDevicesManager;
    private ProgressDialog waitDialog;
    private Handler localHandler;
    /**
     * Snapshot of all devices filled only by refreshDevices; while it is null or empty, every
     * duplicate check passes.
     */
    private EyeHomeDevice mAllEyeHomeDevice[] = null;
    /**
     * Set by setAddDevHandler and cleared by setAddDevHandlerNull; with isSendLoginMSG it gates
     * the live-play broadcast after a login.
     */
    private boolean isOnLine = false;
    /**
     * Set by doSaveDevice and cleared by initDeviceInfo, so only logins that follow a save from
     * this form trigger the broadcast.
     */
    private boolean isSendLoginMSG = false;
    /**
     * These four values are cached by checkDataCorrect and read by checkIsDuplicate during the
     * same validation pass.
     */
    private String mDeviceIP = "";
    private String mDeviceProductId = "";
    private int mDevicePort = 0;
    private String mDeviceDDNSID;

    public SettingDeviceLinearLayout(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.add_device_item, this,
                true);
        this.mContext = context;
        // The handler is created before initDevice runs, because initDevice registers it with
        // DevicesManager as the receiver of add-device messages.
        localHandler = new ProcessHandler(this);
        initView();
        initDevice();
    }

    /**
     * This constructor inflates no layout and binds no views, so every view field stays null and
     * the other methods cannot be used on an instance built this way.
     */
    public SettingDeviceLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each dependency is fetched only while its field is still null, so SCDevice.init runs once
     * per layout instance, when the singleton is first obtained.
     */
    private void initDevice() {
        if (mDevicesManager == null) {
            mDevicesManager = DevicesManager.getInstance(mContext);
            mDevicesManager.setAddDevHandler(localHandler);
        }

        if (mDBhelper == null)
            mDBhelper = DBhelper.getInstance(mContext);

        if (mScDevice == null) {
            mScDevice = SCDevice.getInstance();
            mScDevice.init();
        }
    }

    /**
     * The port row is decided by resetPortText from the typed DDNS id; when the id is blank, the
     * port row is simply shown.
     */
    private void showDDNS() {
        mLoginModeTableRow.setVisibility(View.VISIBLE);
        mLoginAddressTableRow.setVisibility(View.GONE);
        mLoginProductIdRow.setVisibility(View.GONE);
        if (null !=mDeviceDDNSidText && !"".equals(mDeviceDDNSidText.getText().toString().trim())) {
            resetPortText(mDeviceDDNSidText.getText().toString().trim());
        }else {
            mDevicePortTableRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * In address mode the address and port rows are shown, and the DDNS and product-id rows are
     * hidden.
     */
    private void showDevIP() {
        mLoginModeTableRow.setVisibility(View.GONE);
        mLoginAddressTableRow.setVisibility(View.VISIBLE);
        mDevicePortTableRow.setVisibility(View.VISIBLE);
        mLoginProductIdRow.setVisibility(View.GONE);
    }

    /**
     * In product-id mode only the product-id row is visible; the port is neither entered nor
     * validated.
     */
    private void showProductId() {
        mLoginModeTableRow.setVisibility(View.GONE);
        mLoginAddressTableRow.setVisibility(View.GONE);
        mDevicePortTableRow.setVisibility(View.GONE);
        mLoginProductIdRow.setVisibility(View.VISIBLE);
    }

    private void initView() {
        mDeviceNameText = (EditText) findViewById(R.id.dev_name_text);
        mLoginModeSpinner = (Spinner) findViewById(R.id.dev_login_mode_spinner);
        mLoginModeSpinnerAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.loginModeArray));
        mLoginModeSpinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLoginModeSpinner.setAdapter(mLoginModeSpinnerAdapter);
        mLoginModeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {

                        // Positions must match the order of R.array.loginModeArray: 0 is address
                        // mode with login type 1, 1 is DDNS mode and leaves the login type
                        // unchanged, and 2 is product-id mode with login type 2.
                        if (position == 1) {
                            showDDNS();
                            mCurrEyeHomeDevice.setUseDDNSid(true);
                            mCurrEyeHomeDevice.setUseProductId(false);
                        } else if (position == 0) {
                            showDevIP();
                            mCurrEyeHomeDevice.setUseDDNSid(false);
                            mCurrEyeHomeDevice.setUseProductId(false);
                            mCurrEyeHomeDevice.setLoginType(1);
                        } else if (position == 2) {
                            showProductId();
                            mCurrEyeHomeDevice.setUseDDNSid(false);
                            mCurrEyeHomeDevice.setUseProductId(true);
                            mCurrEyeHomeDevice.setLoginType(2);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        mLoginModeTableRow = (TableRow) findViewById(R.id.login_ddns_id_row);
        mLoginAddressTableRow = (TableRow) findViewById(R.id.dev_ip_text_row);
        mLoginProductIdRow = (TableRow) findViewById(R.id.login_product_id_row);
        mDevicePortTableRow = (TableRow) findViewById(R.id.dev_port_text_row);
        mDeviceDDNSidText = (EditText) findViewById(R.id.dev_ddns_id_text);
        // Every change to the DDNS id re-evaluates its P2P type and the port row, including
        // changes made by setText in initDeviceInfo and setDDNSID.
        mDeviceDDNSidText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String ddnsId = s.toString();
                resetPortText(ddnsId);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mDeviceIPText = (EditText) findViewById(R.id.dev_ip_text);
        mDeviceProductIdText = (EditText) findViewById(R.id.dev_product_id_text);
        mDevicePortText = (EditText) findViewById(R.id.dev_port_text);
        // Default port shown before initDeviceInfo runs; initDeviceInfo then sets it again for
        // each mode.
        mDevicePortText.setText("9000");
        mDevicePortText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String port = s.toString();
                if (port.equals("")) {
                    return;
                }
                // A port above 65535 only produces a warning toast; the text is kept, and
                // checkDataCorrect does not check the range.
                if (Integer.parseInt(port) > 65535) {
                    showToast(R.string.label_client_port_placeholder);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mUsrNameText = (EditText) findViewById(R.id.dev_username_text);

        mUsrPasswordText = (EditText) findViewById(R.id.dev_passwd_text);
        // Typing is capped at 13 characters, the same upper bound that checkDataCorrect and
        // showPasswdError use.
        mUsrPasswordText
                .setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        mChnumText = (EditText) findViewById(R.id.dev_chnum_text);
        mConnStatusText = (TextView) findViewById(R.id.dev_connect_status_text);
        // Runs with null, so the form starts as a blank new-device entry and mCurrEyeHomeDevice
        // exists before any listener or save touches it.
        initDeviceInfo(null);

        mOpenCameraBtn = (ImageButton) findViewById(R.id.openCameraBut);
        mOpenCameraBtn.setOnClickListener(openCameraButListener);

        waitDialog = new ProgressDialog(mContext);
        waitDialog.setMessage(getResources().getString(R.string.msg_wait_check_password));
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by the user; only the handler cases 601, 606 and, when
        // the "close" flag is set, 602 and 611 dismiss it.
        waitDialog.setCancelable(false);
        waitDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows or hides the port row according to the kind of DDNS id, and records that kind as the
     * device's P2P type.
     */
    private void resetPortText(String ddnsId) {
        // Ids shorter than two characters bring the port row back, unless product-id mode is
        // active, and return before setP2pType, so the previous P2P type is kept.
        if (ddnsId.equals("") || ddnsId.length() < 2) {

            if (mDevicePortTableRow.getVisibility() == View.GONE) {
                // For a stored device the port text is left alone, so editing the id does not
                // overwrite the saved port with 9000.
                if (!isFromDevice) {
                    mDevicePortText.setText("9000");
                }

                if (!mCurrEyeHomeDevice.isUseProductId()) {
                    mDevicePortTableRow.setVisibility(View.VISIBLE);
                }
            }
            return;
        }

        // P2P types 0 and 2 need no port, so the row is hidden and its text cleared; any other
        // type restores the row. For example, a type of 1 with the row hidden on a new device puts
        // "9000" back and shows the row.
        int type = AppUtil.checkDDNSIDType(ddnsId);
        if (type == 0 || type == 2) {

            if (mDevicePortTableRow.getVisibility() == View.VISIBLE) {
                mDevicePortText.setText("");
                mDevicePortTableRow.setVisibility(View.GONE);
            }
        } else {

            if (mDevicePortTableRow.getVisibility() == View.GONE) {

                if (!isFromDevice) {
                    mDevicePortText.setText("9000");
                }
                mDevicePortTableRow.setVisibility(View.VISIBLE);
            }
        }
        mCurrEyeHomeDevice.setP2pType(type);
    }

    /**
     * Returns true as soon as the address, the port (skipped in DDNS mode), the DDNS id, the user
     * name or the password in the fields differs from the old snapshot. doSaveDevice uses the
     * result to log the old session out.
     */
    private boolean checkCurrDeviceLoginDataChanged() {
        if (!mOldEyeHomeDevice.getDeviceIP().equals(
                mDeviceIPText.getText().toString().trim()))
            return true;

        if (!mCurrEyeHomeDevice.isUseDDNSid())
            if (mOldEyeHomeDevice.getDevicePort() != Integer
                    .valueOf(mDevicePortText.getText().toString().trim()))
                return true;

        if (!mOldEyeHomeDevice.getDdnsid().equals(
                mDeviceDDNSidText.getText().toString().trim()))
            return true;

        if (!mOldEyeHomeDevice.getUsrName().equals(
                mUsrNameText.getText().toString().trim()))
            return true;

        if (!mOldEyeHomeDevice.getUsrPassword().equals(
                mUsrPasswordText.getText().toString().trim()))
            return true;

        return false;
    }

    /**
     * Copies the listed fields from eyeHomeDevice into eyeHomeDeviceBackup one by one, so the
     * backup does not share the source object. Fields not copied here, such as channel number, P2P
     * type and push id, keep the backup's earlier values.
     */
    private void saveDevice(EyeHomeDevice eyeHomeDeviceBackup,
                            EyeHomeDevice eyeHomeDevice) {
        eyeHomeDeviceBackup.setConnectStatus(eyeHomeDevice.getConnectStatus());
        eyeHomeDeviceBackup.setDdnsid(eyeHomeDevice.getDdnsid());
        eyeHomeDeviceBackup.setDeviceIP(eyeHomeDevice.getDeviceIP());
        eyeHomeDeviceBackup.setProductId(eyeHomeDevice.getProductId());

        eyeHomeDeviceBackup.setDeviceName(eyeHomeDevice.getDeviceName());
        eyeHomeDeviceBackup.setDevicePort(eyeHomeDevice.getDevicePort());
        eyeHomeDeviceBackup.setDvrId(eyeHomeDevice.getDvrId());
        eyeHomeDeviceBackup.setLogined(eyeHomeDevice.isLogined());
        eyeHomeDeviceBackup.setLoginType(eyeHomeDevice.getLoginType());
        eyeHomeDeviceBackup.setUseDDNSid(eyeHomeDevice.isUseDDNSid());
        eyeHomeDeviceBackup.setUsrName(eyeHomeDevice.getUsrName());
        eyeHomeDeviceBackup.setUseProductId(eyeHomeDevice.isUseProductId());
        eyeHomeDeviceBackup.setUsrPassword(eyeHomeDevice.getUsrPassword());
        eyeHomeDeviceBackup.setUsrRight(eyeHomeDevice.getUsrRight());
    }

    /**
     * Returns -1 after showing a toast at the first failed rule, or 0 when all rules pass. Checks
     * run in this order: name, mode-specific address, port, user name, password length, then
     * duplicates. Along the way it caches the address, product id, DDNS id and port for
     * checkIsDuplicate.
     */
    private int checkDataCorrect() {
        String deviceNameStr = mDeviceNameText.getText().toString().trim();
        if ("".equals(deviceNameStr) || "ERROR".equalsIgnoreCase(deviceNameStr)) {
            showToast(R.string.msg_validate_info);
            return -1;
        }
        // The database name lookup runs only when adding, and only when the name differs from the
        // baseline name.
        if (!isFromDevice
                && !mOldEyeHomeDevice.getDeviceName().equals(deviceNameStr)
                && mDBhelper.isDeviceNameDuplicate(deviceNameStr)) {
            showToast(R.string.msg_device_name_exist);
            return -1;
        }

        // The address and product-id fields are read in both non-DDNS modes, but only the field of
        // the active mode has to be non-empty.
        if (!mCurrEyeHomeDevice.isUseDDNSid()) {

            mDeviceIP = mDeviceIPText.getText().toString().trim();

            String productId = mDeviceProductIdText.getText().toString().trim();
            mDeviceProductId = productId;
            if (!mCurrEyeHomeDevice.isUseProductId()) {
                if (mDeviceIP.length() == 0) {
                    showToast(R.string.msg_validate_info);
                    return -1;
                }
            } else {
                if (productId.length() == 0) {
                    showToast(R.string.msg_validate_info);
                    return -1;
                }
            }

        } else {
            mDeviceDDNSID = mDeviceDDNSidText.getText().toString().trim();

            // In DDNS mode the id must be non-empty and must pass AppUtil.checkStrIsNumChar.
            if (mDeviceDDNSID.length() == 0 || !AppUtil.checkStrIsNumChar(mDeviceDDNSID)) {
                showToast(R.string.msg_validate_info);
                return -1;
            }

        }
        String port = mDevicePortText.getText().toString().trim();

        // In DDNS mode the port is required and parsed only for P2P types other than 0 and 2.
        // Product-id mode skips the port entirely, so mDevicePort keeps whatever value it had
        // before.
        if (mCurrEyeHomeDevice.isUseDDNSid()) {
            if ("".equals(port)
                    && mCurrEyeHomeDevice.getP2pType() != 0
                    && mCurrEyeHomeDevice.getP2pType() != 2) {
                showToast(R.string.msg_validate_info);
                return -1;
            }
            if (mCurrEyeHomeDevice.getP2pType() != 0
                    && mCurrEyeHomeDevice.getP2pType() != 2) {
                mDevicePort = Integer.parseInt(port);
            }
        } else if (!mCurrEyeHomeDevice.isUseProductId()) {
            if ("".equals(port)) {
                showToast(R.string.msg_validate_info);
                return -1;
            } else {
                mDevicePort = Integer.parseInt(port);
            }
        }
        if ("".equals(mUsrNameText.getText().toString().trim())) {
            showToast(R.string.msg_validate_info);
            return -1;
        }

        String passwd = mUsrPasswordText.getText().toString().trim();
        if ("".equals(passwd)) {
            showPasswdError();
            return -1;
        }

        // Accepted passwords are 8 to 13 characters long after trimming; a 7-character password
        // shows the length error, and so does a 14-character one.
        if (passwd.length() != 0 && (passwd.length() < 8 || passwd.length() > 13)) {
            showPasswdError();
            return -1;
        }

        // checkIsDuplicate shows its own message by posting 612, 613 or 614 to the handler, so no
        // toast is needed here.
        if (checkIsDuplicate()) {
            return -1;
        }

        return 0;
    }

    /**
     * Builds a message of the form "<before>8~13<after>" from two string resources; the numbers
     * repeat the bounds checked in checkDataCorrect.
     */
    private void showPasswdError() {
        StringBuffer message = new StringBuffer();
        message = message.append(mContext.getString(R.string.limit_password_length_before));
        message = message.append(8);
        message = message.append("~");
        message = message.append(13);
        message = message.append(mContext.getString(R.string.limit_password_length_after));
        showToast(mContext, message.toString());
    }

    /**
     * Copies the form into mCurrEyeHomeDevice after validation. The port is copied only when the
     * P2P type is neither 0 nor 2, and the DDNS id is stored both as the DDNS id and as the push
     * id.
     */
    private void setCurrDeviceInfo() {
        mCurrEyeHomeDevice.setDeviceName(mDeviceNameText.getText().toString()
                .trim());
        mCurrEyeHomeDevice.setDeviceIP(mDeviceIPText.getText().toString()
                .trim());
        mCurrEyeHomeDevice.setProductId(mDeviceProductIdText.getText()
                .toString().trim());
        if (mCurrEyeHomeDevice.getP2pType() != 2
                && mCurrEyeHomeDevice.getP2pType() != 0)
            mCurrEyeHomeDevice.setDevicePort(Integer.valueOf(mDevicePortText
                    .getText().toString().trim()));
        mCurrEyeHomeDevice.setDdnsid(mDeviceDDNSidText.getText().toString()
                .trim());
        mCurrEyeHomeDevice.setPushId(mDeviceDDNSidText.getText().toString()
                .trim());
        mCurrEyeHomeDevice.setUsrName(mUsrNameText.getText().toString().trim());
        mCurrEyeHomeDevice.setUsrPassword(mUsrPasswordText.getText().toString()
                .trim());
    }

    /**
     * Marks the status as disconnected at once when the login data changed. A background thread
     * then logs out the device's existing session and posts 610, which makes the handler run
     * doSaveDevice on its own thread. isLoginMsgSame is evaluated separately on each thread.
     */
    public void saveDeviceDBInfo() {
        if (!isLoginMsgSame()) {
            mConnStatusText.setText(R.string.msg_device_disconnect);
        }
        new Thread() {
            @Override
            public void run() {
                if (mDevicesManager != null && mCurrEyeHomeDevice != null) {
                    // The manager's copy is looked up by dvr id; for a device that has not been
                    // inserted yet, the lookup may find nothing and the logout is skipped.
                    EyeHomeDevice eyeHomeDeviceBackup = mDevicesManager
                            .getEyeHomeDeviceByDvrID(mCurrEyeHomeDevice
                                    .getDvrId());
                    if (eyeHomeDeviceBackup != null) {
                        if (!isLoginMsgSame()) {
                            mDevicesManager.deviceLogout(
                                    eyeHomeDeviceBackup.getDvrId(),
                                    eyeHomeDeviceBackup.isUseDDNSid(),
                                    eyeHomeDeviceBackup.getP2pType(),
                                    eyeHomeDeviceBackup.getDdnsid(), false);
                        }
                    }
                }
                if (localHandler != null) {
                    localHandler.sendEmptyMessage(610);
                }
                super.run();
            }
        }.start();
    }

    /**
     * Validates the form, then writes it and either updates or inserts the row. Afterwards it
     * reuses the current login or starts a new one. Returns -1 when validation fails and 0
     * otherwise. Both snapshots are refreshed only at the very end, so every comparison before
     * that point sees the previous baseline.
     */
    public int doSaveDevice() {
        if (checkDataCorrect() == -1) {
            return -1;
        }
        setCurrDeviceInfo();

        int useDDNSid = mCurrEyeHomeDevice.isUseDDNSid() ? 1 : 0;

        int useProductId = mCurrEyeHomeDevice.isUseProductId() ? 1 : 0;
        if (isFromDevice) {
            mDBhelper.updateEyeHomeDevice(mCurrEyeHomeDevice.getDeviceName(),
                    mCurrEyeHomeDevice.getDeviceIP(),
                    mCurrEyeHomeDevice.getDevicePort(),
                    mCurrEyeHomeDevice.getDdnsid(),
                    mCurrEyeHomeDevice.getUsrName(),
                    mCurrEyeHomeDevice.getUsrPassword(),
                    mCurrEyeHomeDevice.getChannelNum(), useDDNSid,
                    mCurrEyeHomeDevice.getPushId(),
                    mCurrEyeHomeDevice.getDvrId(),
                    mCurrEyeHomeDevice.getProductId(), useProductId);
            // Pictures and videos stored under the old device name are renamed to the new name.
            mDBhelper.updataPictureName(mCurrEyeHomeDevice.getDeviceName(),
                    mOldEyeHomeDevice.getDeviceName());
            mDBhelper.updataVideoName(mCurrEyeHomeDevice.getDeviceName(),
                    mOldEyeHomeDevice.getDeviceName());
            // Favorites survive only when both the address and the DDNS id are unchanged;
            // otherwise every favorite under the old name is deleted.
            if (mCurrEyeHomeDevice.getDeviceIP().equals(
                    mOldEyeHomeDevice.getDeviceIP())
                    && mCurrEyeHomeDevice.getDdnsid().equals(
                    mOldEyeHomeDevice.getDdnsid())) {
                mDBhelper.updateFavorite(mCurrEyeHomeDevice.getDeviceName(),
                        mOldEyeHomeDevice.getDeviceName());
            } else {
                mDBhelper.deleteAllFavorites(mOldEyeHomeDevice.getDeviceName());
            }

            if (!mOldEyeHomeDevice.getDeviceName().equals(
                    mCurrEyeHomeDevice.getDeviceName())) {
                updateLiveStatus(mOldEyeHomeDevice.getDeviceName(),
                        mCurrEyeHomeDevice.getDeviceName());
            }

            // A change to the address, port, DDNS id, user or password ends the old session and
            // clears the logged-in flag, which also makes isLoginMsgSame false below.
            if (checkCurrDeviceLoginDataChanged()) {
                mDevicesManager.deviceLogout(mOldEyeHomeDevice.getDvrId(),
                        mOldEyeHomeDevice.isUseDDNSid(),
                        mOldEyeHomeDevice.getP2pType(),
                        mOldEyeHomeDevice.getDdnsid(), false);
                mCurrEyeHomeDevice.setLogined(false);
            }
        } else {
            mDBhelper.insertEyeHomeDevice(mCurrEyeHomeDevice.getDeviceName(),
                    mCurrEyeHomeDevice.getDeviceIP(),
                    mCurrEyeHomeDevice.getDevicePort(),
                    mCurrEyeHomeDevice.getDdnsid(),
                    mCurrEyeHomeDevice.getUsrName(),
                    mCurrEyeHomeDevice.getUsrPassword(),
                    mCurrEyeHomeDevice.getChannelNum(), useDDNSid,
                    mCurrEyeHomeDevice.getPushId(),
                    mCurrEyeHomeDevice.getProductId(), useProductId);
            // The new row's id is read back by device name; the name is unique because
            // checkDataCorrect rejects duplicate names when adding.
            int dbId = mDBhelper.getDBid(mCurrEyeHomeDevice.getDeviceName());
            mCurrEyeHomeDevice.setDvrId(dbId);
            mDevicesManager.insertDevice(mCurrEyeHomeDevice);
            // From now on this form is in edit mode for the inserted device.
            isFromDevice = true;
        }
        // The counter advances only when the default name was kept. For example, with a stored
        // count of 3 the form proposes "<dvr_def_name>4"; saving that name stores 4, so the next
        // blank form proposes 5.
        if (mCurrEyeHomeDevice.getDeviceName().equals(
                mContext.getString(R.string.dvr_def_name) + (devices_count + 1)))
            mContext.getSharedPreferences("devices_count", Context.MODE_PRIVATE)
                    .edit().putInt("count", devices_count + 1).commit();
        // Allows progressLoginSuccessful to broadcast the live-play request for this save.
        isSendLoginMSG = true;
        // When the session is still valid, message 604 reports success at once and no new login
        // starts.
        if (isLoginMsgSame()) {
            if (localHandler != null) {
                Message addMSG = localHandler.obtainMessage();
                addMSG.what = 604;
                addMSG.arg2 = mCurrEyeHomeDevice.getDvrId();
                localHandler.sendMessage(addMSG);
            }
        } else {
            loginDevice();
        }
        saveDevice(mSelEyeHomeDevice, mCurrEyeHomeDevice);//进行覆盖操作
        saveDevice(mOldEyeHomeDevice, mCurrEyeHomeDevice);
        return 0;
    }

    /**
     * Resets the channel field to its placeholder, then logs in on a background thread. Any login
     * thread already running on the device is first asked to stop and then polled until it ends.
     * The status text changes to "connecting" at once, before the thread finishes.
     */
    private void loginDevice() {
        mChnumText.setHint(R.string.label_channel_num_placeholder);
        mChnumText.setText("");
        mChnumText.setTextColor(getResources().getColor(R.color.mainbg));
        // DDNS P2P type 0 polls every second, runs at most one thread at a time because of
        // onProcessing, and reports a -1 result as message 602 with NetMsgLoginFail. The other
        // modes poll every 5 seconds and ignore the return value.
        if (mCurrEyeHomeDevice.isUseDDNSid()
                && mCurrEyeHomeDevice.getP2pType() == 0) {
            if (!onProcessing) {
                onProcessing = true;
                new Thread() {
                    @Override
                    public void run() {
                        while (mCurrEyeHomeDevice.isLoginThreadRunning()) {
                            mCurrEyeHomeDevice.setLoginThreadStop(true);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }

                        int ret = mDevicesManager.deviceLogin(mCurrEyeHomeDevice);

                        if (ret == -1) {
                            if (localHandler != null) {
                                Message addMSG = localHandler.obtainMessage();
                                addMSG.what = 602;
                                addMSG.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                                addMSG.arg2 = mCurrEyeHomeDevice.getDvrId();
                                localHandler.sendMessage(addMSG);
                            }
                        }
                        onProcessing = false;
                    }
                }.start();
            }
        } else {
            new Thread() {
                @Override
                public void run() {
                    while (mCurrEyeHomeDevice.isLoginThreadRunning()) {
                        mCurrEyeHomeDevice.setLoginThreadStop(true);
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                        }
                    }
                    mDevicesManager.deviceLogin(mCurrEyeHomeDevice);

                }
            }.start();
        }
        mConnStatusText.setText(R.string.msg_connect_start);
    }

    /**
     * Renames the device inside the "datalist" string of the "live" preferences. String.replace
     * changes every occurrence of oldName in that string; an empty or missing list leaves the
     * preferences untouched.
     */
    private void updateLiveStatus(String oldName, String newName) {
        SharedPreferences sp = mContext.getSharedPreferences("live",
                Context.MODE_PRIVATE);
        String oldDatalist = sp.getString("datalist", "").trim();
        if (!oldDatalist.equalsIgnoreCase("")) {
            String newDatalist = oldDatalist.replace(oldName, newName);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("datalist", newDatalist);
            editor.commit();
        }
    }

    /**
     * Installs a fresh handler, registers it with DevicesManager and enables the live-play
     * broadcast.
     */
    public void setAddDevHandler() {
        isOnLine = true;
        localHandler = new ProcessHandler(this);
        mDevicesManager.setAddDevHandler(localHandler);
    }

    /**
     * Every send in this class checks localHandler for null, so clearing it stops all posts from
     * this layout. DevicesManager is not told, and the handler it still holds keeps only a weak
     * reference to this layout.
     */
    public void setAddDevHandlerNull() {
        isOnLine = false;
        localHandler = null;
    }

    /**
     * With a device, fills the form for editing and copies the device into both snapshots. With
     * null, prepares a new entry: DDNS mode, a default name numbered from the stored counter, port
     * 9000 and the default user name. Either way, any pending live-play broadcast is cancelled.
     */
    public void initDeviceInfo(EyeHomeDevice currEyeHomeDevice) {
        isSendLoginMSG = false;
        if (currEyeHomeDevice != null) {
            isFromDevice = true;
            mCurrEyeHomeDevice = currEyeHomeDevice;
            mSelEyeHomeDevice = new EyeHomeDevice();
            mOldEyeHomeDevice = new EyeHomeDevice();
            mDeviceNameText.setText(currEyeHomeDevice.getDeviceName());
            mDeviceNameText.setSelection(currEyeHomeDevice.getDeviceName()
                    .length());
            if (!currEyeHomeDevice.isUseDDNSid()) {
                if (!mCurrEyeHomeDevice.isUseProductId()) {
                    showDevIP();
                    // Selecting a spinner position triggers the listener, which sets the device's
                    // mode flags and login type to match the shown rows.
                    mLoginModeSpinner.setSelection(0);
                } else {
                    showProductId();
                    mLoginModeSpinner.setSelection(2);
                }
            } else {
                showDDNS();
                mLoginModeSpinner.setSelection(1);
            }
            mDeviceIPText.setText(currEyeHomeDevice.getDeviceIP());
            // Setting the DDNS id fires resetPortText; the port text set just after it then
            // overrides whatever resetPortText put in the field.
            mDeviceDDNSidText.setText(currEyeHomeDevice.getDdnsid());
            mDevicePortText.setText(String.valueOf(currEyeHomeDevice
                    .getDevicePort()));
            mUsrNameText.setText(currEyeHomeDevice.getUsrName());
            mUsrPasswordText.setText(currEyeHomeDevice.getUsrPassword());

            mChnumText.setText(String.valueOf(currEyeHomeDevice.getChannelNum()));
            mChnumText.setTextColor(getResources().getColor(R.color.black));
            mDeviceProductIdText.setText(currEyeHomeDevice.getProductId());
            if (currEyeHomeDevice.isLogined()) {
                mConnStatusText.setText(R.string.msg_device_connect);
            } else {
                mConnStatusText.setText(R.string.msg_device_disconnect);
            }
            saveDevice(mSelEyeHomeDevice, mCurrEyeHomeDevice);
            saveDevice(mOldEyeHomeDevice, mCurrEyeHomeDevice);
        } else {
            isFromDevice = false;
            mCurrEyeHomeDevice = new EyeHomeDevice();
            mCurrEyeHomeDevice.setUseDDNSid(true);
            mCurrEyeHomeDevice.setUseProductId(false);
            mSelEyeHomeDevice = new EyeHomeDevice();
            mOldEyeHomeDevice = new EyeHomeDevice();
            devices_count = mContext.getSharedPreferences("devices_count",
                    Context.MODE_PRIVATE).getInt("count", 0);

            String str = mContext.getString(R.string.dvr_def_name)
                    + (devices_count + 1);
            mDeviceNameText.setText(str);
            mDeviceNameText.setSelection(0);
            // Position 1 is DDNS mode, which matches the useDDNSid flag set on the new device
            // above.
            mLoginModeSpinner.setSelection(1);
            mDeviceIPText.setText("");
            mUsrPasswordText.setText("");
            mDeviceDDNSidText.setText("");
            mDeviceProductIdText.setText("");
            mChnumText.setText(R.string.label_channel_num_placeholder);
            mChnumText.setTextColor(getResources().getColor(R.color.mainbg));
            mDevicePortText.setText("9000");
            mUsrNameText.setText(R.string.user_admin_text);
            mConnStatusText.setText(R.string.msg_device_disconnect);
        }
    }

    /**
     * Handles message 136: stores the new password from the Bundle key "passwd" in the dvr_usr row
     * named by "deviceName", using bound arguments, and updates the field and the device. It then
     * logs in again with the new password.
     */
    private void updatePasswdSuccessful(Bundle data) {
        showToast(R.string.msg_change_password_success);
        String message = data.getString("passwd");
        String deviceName = data.getString("deviceName");

        SQLiteDatabase sqlDb = mDBhelper.getSqlDB();
        sqlDb.execSQL("update dvr_usr set usrpwd=? where devicename=?",
                new Object[]{message, deviceName});

        mUsrPasswordText.setText(message);
        mCurrEyeHomeDevice.setUsrPassword(message);
        loginDevice();
    }

    /**
     * Messages for any other dvr id are ignored. "Connected" is shown only when isLoginMsgSame
     * holds, which requires the logged-in flag.
     */
    private void progressLoginSuccessful(int id) {
        if (mCurrEyeHomeDevice.getDvrId() != id)
            return;
        if (isLoginMsgSame()) {
            mConnStatusText.setText(R.string.msg_device_connect);
        }
        int channelNum = mCurrEyeHomeDevice.getChannelNum();
        // The channel count and the baseline are updated only when the device reports at least one
        // channel; in edit mode the baseline also takes the id, the name and the login state.
        if (channelNum > 0) {
            mCurrEyeHomeDevice.setChannelNum(channelNum);
            if (isFromDevice) {
                mOldEyeHomeDevice.setChannelNum(channelNum);
                mOldEyeHomeDevice.setDvrId(id);
                mOldEyeHomeDevice.setDeviceName(mCurrEyeHomeDevice
                        .getDeviceName());
                mOldEyeHomeDevice.setLogined(mCurrEyeHomeDevice.isLogined());
            }
            mChnumText.setText(String.valueOf(channelNum));
            mChnumText.setTextColor(getResources()
                    .getColor(R.color.item_text_color));

        }
        // The live-play broadcast carries the device name, channel -1, push false and isPlayLive
        // true, and is sent through LocalBroadcastManager, so only receivers in this process get
        // it.
        if (isOnLine && isSendLoginMSG) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("devicename", mCurrEyeHomeDevice.getDeviceName());
            bundle.putInt("channel", -1);
            bundle.putBoolean("push", false);
            bundle.putBoolean("isPlayLive", true);
            intent.putExtras(bundle);
            intent.setAction("com.dallatia.rxcamhd.DEV_LOGIN_SUCCESSFUL_PLAY_VIDEO");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    private void showToast(int strId) {
        CustomToast.showToast(mContext, strId, 2);
    }

    /**
     * Sets the static isOpenCamera flag and starts CaptureActivity with request code 100; the
     * result arrives in the hosting Activity's onActivityResult.
     */
    OnClickListener openCameraButListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            isOpenCamera = true;
            Intent intent = new Intent(mContext, CaptureActivity.class);
            ((Activity) mContext).startActivityForResult(intent, 100);
        }
    };

    /**
     * Setting the field text fires the DDNS text watcher, so the port row and the P2P type are
     * updated as well.
     */
    public void setDDNSID(String id) {
        mCurrEyeHomeDevice.setDdnsid(id);
        mDeviceDDNSidText.setText(id);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Restores only the product-id flag from the baseline; the other edits stay on
     * mCurrEyeHomeDevice.
     */
    public void recoverOldDeviceInfo() {
        if (mCurrEyeHomeDevice != null && mOldEyeHomeDevice != null)
            mCurrEyeHomeDevice.setUseProductId(mOldEyeHomeDevice
                    .isUseProductId());

    }

    /**
     * Returns true only when the device is logged in and the login fields of its mode equal the
     * baseline. DDNS mode compares id, password, port and user; product-id mode compares product
     * id, password and user but not the port; address mode compares address, password, port and
     * user. Renaming a logged-in address-mode device therefore keeps its session.
     */
    private boolean isLoginMsgSame() {

        if (mCurrEyeHomeDevice.isUseDDNSid()) {
            if (mCurrEyeHomeDevice.isLogined()
                    && mCurrEyeHomeDevice.getDdnsid().equals(
                    mOldEyeHomeDevice.getDdnsid())
                    && mCurrEyeHomeDevice.getUsrPassword().equals(
                    mOldEyeHomeDevice.getUsrPassword())
                    && mCurrEyeHomeDevice.getDevicePort() == mOldEyeHomeDevice
                    .getDevicePort()
                    && mCurrEyeHomeDevice.getUsrName().equals(
                    mOldEyeHomeDevice.getUsrName()))
                return true;
        } else {
            if (mCurrEyeHomeDevice.isUseProductId()) {
                if (mCurrEyeHomeDevice.isUseProductId()
                        && mCurrEyeHomeDevice.isLogined()
                        && mCurrEyeHomeDevice.getProductId().equals(
                        mOldEyeHomeDevice.getProductId())
                        && mCurrEyeHomeDevice.getUsrPassword().equals(
                        mOldEyeHomeDevice.getUsrPassword())
                        && mCurrEyeHomeDevice.getUsrName().equals(
                        mOldEyeHomeDevice.getUsrName()))
                    return true;
            } else {

                if (!mCurrEyeHomeDevice.isUseProductId()
                        && mCurrEyeHomeDevice.isLogined()
                        && mCurrEyeHomeDevice.getDeviceIP().equals(
                        mOldEyeHomeDevice.getDeviceIP())
                        && mCurrEyeHomeDevice.getUsrPassword().equals(
                        mOldEyeHomeDevice.getUsrPassword())
                        && mCurrEyeHomeDevice.getDevicePort() == mOldEyeHomeDevice
                        .getDevicePort()
                        && mCurrEyeHomeDevice.getUsrName().equals(
                        mOldEyeHomeDevice.getUsrName())) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Holds the layout only through a weak reference, so queued messages do not keep it alive.
     * Messages that arrive after the layout has been collected are dropped.
     */
    static class ProcessHandler extends Handler {
        WeakReference<SettingDeviceLinearLayout> mWeakReference;

        public ProcessHandler(SettingDeviceLinearLayout settingDeviceLinearLayout) {
            mWeakReference = new WeakReference<SettingDeviceLinearLayout>(
                    settingDeviceLinearLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            final SettingDeviceLinearLayout mSettingDeviceLinearLayout = mWeakReference
                    .get();
            if (mSettingDeviceLinearLayout == null) {
                return;
            }
            Bundle data = msg.getData();
            // Reads the "close" Bundle flag, which decides whether cases 611 and 602 dismiss the
            // wait dialog.
            boolean open = data.getBoolean("close", false);
            switch (msg.what) {
                // Posted by the background thread in saveDeviceDBInfo once the old session has
                // been logged out.
                case 610:
                    mSettingDeviceLinearLayout.doSaveDevice();
                    break;
                case 136:
                    mSettingDeviceLinearLayout.updatePasswdSuccessful(data);
                    break;
                // Message 607 is accepted and ignored.
                case 607:

                    break;
                case 606:
                    if (mSettingDeviceLinearLayout.waitDialog != null
                            && mSettingDeviceLinearLayout.waitDialog.isShowing())
                        mSettingDeviceLinearLayout.waitDialog.dismiss();
                    break;
                case 611:
                    if (open) {
                        if (mSettingDeviceLinearLayout.waitDialog != null
                                && mSettingDeviceLinearLayout.waitDialog.isShowing())
                            mSettingDeviceLinearLayout.waitDialog.dismiss();
                    }
                    if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice
                            .getDvrId() == msg.arg2)
                        mSettingDeviceLinearLayout.mConnStatusText
                                .setText(R.string.invalid_login);
                    break;
                case 106:
                    mSettingDeviceLinearLayout
                            .showToast(R.string.msg_no_authority);
                    break;
                case 603:
                    mSettingDeviceLinearLayout.showToast(
                            mSettingDeviceLinearLayout.mContext,
                            R.string.msg_device_name_exist);
                    break;
                case 612:
                    mSettingDeviceLinearLayout
                            .showToast(R.string.msg_device_id);
                    break;
                case 613:
                    mSettingDeviceLinearLayout
                            .showToast(R.string.msg_dev_addr_exists);
                    break;
                case 614:
                    mSettingDeviceLinearLayout
                            .showToast(R.string.msg_product_id);
                    break;
                // Takes the login result from the Bundle key "res" and maps it on a helper thread
                // after a one-second wait: 1 marks the device logged in and posts 604, 2 or 3
                // posts 605, 4 posts 611, and any other value posts 602 with NetMsgLoginFail. For
                // example, res 3 leads to case 605, which logs the device out.
                case 601: {
                    final int dvrId = msg.arg2;
                    final int res = data.getInt("res");
                    new Thread() {
                        @Override
                        public void run() {
                            int result = res;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            if (mSettingDeviceLinearLayout.waitDialog != null
                                    && mSettingDeviceLinearLayout.waitDialog.isShowing())
                                mSettingDeviceLinearLayout.waitDialog.dismiss();
                            if (1 == result) {
                                EyeHomeDevice currEyeHomeDevice = mSettingDeviceLinearLayout.mDevicesManager
                                        .getEyeHomeDeviceByDvrID(dvrId);

                                if (currEyeHomeDevice != null) {
                                    currEyeHomeDevice.setLogined(true);
                                }

                                if (mSettingDeviceLinearLayout.localHandler != null) {
                                    Message addMSG = mSettingDeviceLinearLayout.localHandler
                                            .obtainMessage();
                                    addMSG.what = 604;
                                    addMSG.arg2 = dvrId;
                                    mSettingDeviceLinearLayout.localHandler
                                            .sendMessage(addMSG);
                                }
                            } else if (result == 2 || result == 3) {
                                if (mSettingDeviceLinearLayout.localHandler != null) {
                                    Message addMSG = mSettingDeviceLinearLayout.localHandler
                                            .obtainMessage();
                                    addMSG.what = 605;
                                    addMSG.arg2 = dvrId;
                                    mSettingDeviceLinearLayout.localHandler
                                            .sendMessage(addMSG);
                                }
                            } else if (result == 4) {
                                if (mSettingDeviceLinearLayout.localHandler != null) {
                                    Message addMSG = mSettingDeviceLinearLayout.localHandler
                                            .obtainMessage();
                                    addMSG.what = 611;
                                    addMSG.arg2 = dvrId;
                                    mSettingDeviceLinearLayout.localHandler
                                            .sendMessage(addMSG);
                                }
                            } else {
                                if (mSettingDeviceLinearLayout.localHandler != null) {
                                    Message addMSG = mSettingDeviceLinearLayout.localHandler
                                            .obtainMessage();
                                    addMSG.what = 602;
                                    addMSG.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                                    addMSG.arg2 = dvrId;
                                    mSettingDeviceLinearLayout.localHandler
                                            .sendMessage(addMSG);
                                }
                            }
                            super.run();
                        }

                    }.start();
                }
                break;
                case 604:
                    mSettingDeviceLinearLayout
                            .progressLoginSuccessful(msg.arg2);
                    break;
                // Logs the device out, clears its logged-in flag, sets its connect status to -1
                // and, when it is the device in the form, shows the password-setting hint.
                case 605: {
                    EyeHomeDevice currEyeHomeDevice = mSettingDeviceLinearLayout.mDevicesManager
                            .getEyeHomeDeviceByDvrID(msg.arg2);
                    if (currEyeHomeDevice != null) {
                        mSettingDeviceLinearLayout.mDevicesManager
                                .deviceLogout(currEyeHomeDevice.getDvrId(),
                                        currEyeHomeDevice.isUseDDNSid(),
                                        currEyeHomeDevice.getP2pType(),
                                        currEyeHomeDevice.getDdnsid(), false);
                    }
                    if (currEyeHomeDevice != null) {
                        currEyeHomeDevice.setLogined(false);
                        currEyeHomeDevice.setConnectStatus(-1);
                    }
                    if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice
                            .getDvrId() == msg.arg2)
                        mSettingDeviceLinearLayout.mConnStatusText
                                .setText(R.string.msg_set_urmet_password);
                }
                break;
                // arg1 carries a PlayInfo code. Password error, missing user name and too many
                // users end the session; login fail, connect start and connect fail only change
                // the status text. Every code then clears the logged-in flag and stores arg1 as
                // the connect status.
                case 602: {
                    if (open) {
                        if (mSettingDeviceLinearLayout.waitDialog != null
                                && mSettingDeviceLinearLayout.waitDialog.isShowing())
                            mSettingDeviceLinearLayout.waitDialog.dismiss();
                    }
                    EyeHomeDevice currEyeHomeDevice = mSettingDeviceLinearLayout.mDevicesManager
                            .getEyeHomeDeviceByDvrID(msg.arg2);
                    if (msg.arg1 == PlayInfo.NetMsgLoginPasswordError.getValue()) {
                        if (currEyeHomeDevice != null) {
                            mSettingDeviceLinearLayout.mDevicesManager
                                    .deviceLogout(
                                            currEyeHomeDevice.getDvrId(),
                                            currEyeHomeDevice.isUseDDNSid(),
                                            currEyeHomeDevice.getP2pType(),
                                            currEyeHomeDevice.getDdnsid(), false);
                        }
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice
                                .getDvrId() == msg.arg2)
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.msg_connect_passworderror);
                    } else if (msg.arg1 == PlayInfo.NetMsgLoginNoUserName
                            .getValue()) {
                        if (currEyeHomeDevice != null) {
                            mSettingDeviceLinearLayout.mDevicesManager
                                    .deviceLogout(
                                            currEyeHomeDevice.getDvrId(),
                                            currEyeHomeDevice.isUseDDNSid(),
                                            currEyeHomeDevice.getP2pType(),
                                            currEyeHomeDevice.getDdnsid(), false);
                        }
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice
                                .getDvrId() == msg.arg2)
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.msg_connect_nousername);
                    } else if (msg.arg1 == PlayInfo.NetMsgLoginFail.getValue()) {
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice
                                .getDvrId() == msg.arg2)
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.connect_fail);

                    } else if (msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue()) {
                        if (currEyeHomeDevice != null) {
                            mSettingDeviceLinearLayout.mDevicesManager
                                    .deviceLogout(
                                            currEyeHomeDevice.getDvrId(),
                                            currEyeHomeDevice.isUseDDNSid(),
                                            currEyeHomeDevice.getP2pType(),
                                            currEyeHomeDevice.getDdnsid(), false);
                        }
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice
                                .getDvrId() == msg.arg2)
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.msg_device_user_count);
                    } else if (msg.arg1 == PlayInfo.NetMsgConnectStart
                            .getValue()) {
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice
                                .getDvrId() == msg.arg2)
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.msg_connect_start);
                    } else if (msg.arg1 == PlayInfo.NetMsgConnectFail
                            .getValue()) {
                        if (mSettingDeviceLinearLayout.mCurrEyeHomeDevice
                                .getDvrId() == msg.arg2)
                            mSettingDeviceLinearLayout.mConnStatusText
                                    .setText(R.string.connect_fail);
                    }
                    if (currEyeHomeDevice != null) {
                        currEyeHomeDevice.setLogined(false);
                        currEyeHomeDevice.setConnectStatus(msg.arg1);
                    }

                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Takes a new snapshot of all devices for the duplicate checks; it is not refreshed
     * automatically after an insert.
     */
    public void refreshDevices() {
        mAllEyeHomeDevice = mDevicesManager.getAllDevices();
    }

    /**
     * Uses only the key of the active mode: the DDNS id, the product id, or the address and port
     * together. When editing, the check runs only if the key differs from the baseline, so an
     * unchanged key never matches its own stored row. For a new device the check always runs.
     */
    private boolean checkIsDuplicate() {
        if (isFromDevice) {

            if (mCurrEyeHomeDevice.isUseDDNSid()) {
                if (!mDeviceDDNSID.equals(mOldEyeHomeDevice.getDdnsid())) {
                    if (isDevicIdDuplicate(mDeviceDDNSID)) {
                        return true;
                    }

                }

            } else if (mCurrEyeHomeDevice.isUseProductId()) {
                if (!mDeviceProductId.equals(mOldEyeHomeDevice.getProductId())) {

                    if (isProductIdDuplicate(mDeviceProductId))
                        return true;
                }

            } else {
                // The address and port count as one key: the same address with a different port is
                // not a duplicate.
                if (!mDeviceIP.equals(mOldEyeHomeDevice.getDeviceIP())
                        || mDevicePort != mOldEyeHomeDevice.getDevicePort()) {
                    if (isDevicIpPortDuplicate(mDeviceIP, mDevicePort))
                        return true;
                }
            }

        } else {

            if (mCurrEyeHomeDevice.isUseDDNSid()) {
                if (isDevicIdDuplicate(mDeviceDDNSID))
                    return true;
            } else if (mCurrEyeHomeDevice.isUseProductId()) {
                if (isProductIdDuplicate(mDeviceProductId))
                    return true;
            } else {
                if (isDevicIpPortDuplicate(mDeviceIP, mDevicePort))
                    return true;
            }
        }
        return false;

    }

    /**
     * Scans the snapshot for the first device with the same DDNS id. On a match it posts 612 so
     * the handler shows a toast and returns true; an empty id never matches.
     */
    private boolean isDevicIdDuplicate(String id) {
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
            for (EyeHomeDevice eyeHomeDevice : mAllEyeHomeDevice) {
                if (!"".equals(id)) {
                    if (eyeHomeDevice.getDdnsid().equals(id)) {
                        if (localHandler != null) {
                            localHandler.sendEmptyMessage(612);
                        }
                        return true;
                    }

                }
            }

        }

        return false;

    }

    /**
     * Matches only when both address and port are equal. On a match it posts 613; an empty address
     * never matches.
     */
    private boolean isDevicIpPortDuplicate(String ip, int port) {
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
            for (EyeHomeDevice eyeHomeDevice : mAllEyeHomeDevice) {
                if (!"".equals(ip)) {
                    if (eyeHomeDevice.getDeviceIP().equals(ip)
                            && port == eyeHomeDevice.getDevicePort()) {
                        if (localHandler != null) {
                            localHandler.sendEmptyMessage(613);
                        }
                        return true;
                    }

                }
            }

        }

        return false;

    }

    /**
     * Same scan as above but on product id; a match posts 614, and an empty id never matches.
     */
    private boolean isProductIdDuplicate(String id) {
        if (mAllEyeHomeDevice != null && mAllEyeHomeDevice.length > 0) {
            for (EyeHomeDevice eyeHomeDevice : mAllEyeHomeDevice) {
                if (!"".equals(id)) {
                    if (eyeHomeDevice.getProductId().equals(id)) {
                        if (localHandler != null) {
                            localHandler.sendEmptyMessage(614);
                        }
                        return true;
                    }

                }
            }

        }

        return false;

    }
}
