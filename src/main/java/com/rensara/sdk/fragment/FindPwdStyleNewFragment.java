/*
 * Shows a screen that asks whether a lost password should be recovered by phone or by email, then
 * passes the choice to the dialog activity's singleton. onCreateView inflates the layout and finds
 * the two choice buttons and the back button by resource name. onActivityCreated then wires their
 * click handlers, so the views must already be found before initListeners runs. Each choice passes
 * a key string to createFragmentForDialog to open the matching page, and back calls goBack.
 */
package com.rensara.sdk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensara.sdk.activity.NewMainDialogActivity;
import com.rensara.utils.EGUtil;

/**
 * Title:  findpasswordstyle页面
 * 
 */
@SuppressLint("NewApi")
public class FindPwdStyleNewFragment extends BaseFragment{
    
    private static String TAG = "FindPwdStyleNewFragment";

    private Button phoneStyle, emailStyle;
    
    private ImageButton back;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts and ids are found by name at run time through getIdentifier, which gives 0 for
        // an unknown name, so these names must match the resource files exactly.
        View view = View.inflate(context, res.getIdentifier(
                "eg_new_findpwd_style_fragment_layout", "layout", context.getPackageName()),
                null);

        phoneStyle = (Button)view.findViewById(getResources().getIdentifier("eg_new_find_pwd_style_phone_btn", "id", context.getPackageName()));
        emailStyle = (Button)view.findViewById(getResources().getIdentifier("eg_new_find_pwd_style_email_btn", "id", context.getPackageName()));
        back = (ImageButton)view.findViewById(getResources().getIdentifier("eg_new_find_pwd_style_back_btn", "id", context.getPackageName()));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        setBackImage(back);
    }

    private void initListeners() {
        EGUtil.log(TAG, "initListeners...");
        phoneStyle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The key string alone decides which page opens; the email button makes the same
                // call with "Email".
                NewMainDialogActivity.getInstance().createFragmentForDialog("Phone");
            }
        });
        emailStyle.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().createFragmentForDialog("Email");
            }
        });
        
        back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                NewMainDialogActivity.getInstance().goBack();
            }
        });
        
    }
}
