/*
 * Decides where a user lands after launch, based on the stored session. A logged-in user with
 * personal-data stage "1", "2" or "3" is sent to the matching registration step. Any other
 * non-null stage opens MainActivity and finishes this activity. A null stage logs the user out.
 * Both that case and the case with no session show the login panel and run an app version check.
 * The two buttons open either the login screen or phone registration.
 */
package tv.galsalia.saonian.module.startpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsalia.SDK.utils.JumpActivityHelper;
import com.galsalia.SDK.utils.SDLog;

import tv.galsalia.saonian.R;
import tv.galsalia.saonian.base.BaseFragment;
import tv.galsalia.saonian.base.SDActivity;
import tv.galsalia.saonian.module.main.MainActivity;
import tv.galsalia.saonian.module.user.ui.login.LoginFragment;
import tv.galsalia.saonian.module.user.ui.register.RegisterBirthPlaceFragment;
import tv.galsalia.saonian.module.user.ui.register.RegisterInfoFragment;
import tv.galsalia.saonian.module.user.ui.register.RegisterPhoneFragment;
import tv.galsalia.saonian.module.user.ui.register.RegisterSchoolRollFragment;
import tv.galsalia.saonian.sharedata.UserDataUtils;
import tv.galsalia.saonian.utils.AppUpdateUtil;
import tv.galsalia.saonian.utils.Utils;

/**
 * 启动
 *
 */
public class StartPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Panel holding the login and register buttons; it is shown only when no usable session
     * remains.
     */
    private View v_login;
    private Button btn_login, btn_register;

    @Override
    public String getTitle() {
        return "启动";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_page, null);
        v_login = view.findViewById(R.id.l_login);
        btn_login = ((Button) view.findViewById(R.id.btn_login));
        btn_register = ((Button) view.findViewById(R.id.btn_register));
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs the device id to help with debugging.
        SDLog.i("getDevicesID    " + Utils.getDevicesID(getContext()));
        UserDataUtils ud = new UserDataUtils(getActivity());
        if (ud.isLogin()) {
            String type = ud.getPersonalDataStage();
            // A session without a stage is treated as incomplete, so the user is logged out and
            // must sign in again.
            if (type != null) {
                // Stages map to registration steps: "1" opens school roll, "2" birthplace, and "3"
                // personal info. This activity stays open underneath.
                if (type.equals("1")) {
                    SDActivity.startActivity(getContext(), null, RegisterSchoolRollFragment.class.getName());
                } else if (type.equals("2")) {
                    SDActivity.startActivity(getContext(), null, RegisterBirthPlaceFragment.class.getName());
                } else if (type.equals("3")) {
                    SDActivity.startActivity(getContext(), null, RegisterInfoFragment.class.getName());
                } else {
                    JumpActivityHelper.jump(getActivity(), MainActivity.class);
                    // Finishes so that pressing back from the main screen does not return here.
                    getActivity().finish();
                }
            } else {
                ud.loginOut();
                v_login.setVisibility(View.VISIBLE);
                new AppUpdateUtil(getContext()).checkAppVersion();
            }
        } else {
            v_login.setVisibility(View.VISIBLE);
            new AppUpdateUtil(getContext()).checkAppVersion();
        }
    }

    @Override
    public void onClick(View view) {
        // Compares by identity with the stored button references; clicks from any other view are
        // ignored.
        if (view == btn_login) {
            SDActivity.startActivity(getActivity(), null, LoginFragment.class.getName());
        } else if (view == btn_register) {
            SDActivity.startActivity(getActivity(), null, RegisterPhoneFragment.class.getName());
        }
    }

    /**
     * These lifecycle overrides only delegate to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
