/*
 * Shows a bottom sheet with two buttons and a consent sentence in which two bracketed keywords are
 * colored and tappable, each opening its own web page. onCreateView inflates the layout and hands
 * off to setupViews, which wires both buttons to this fragment and builds the styled text. Both
 * buttons end in onClick, which forwards only the mb1 press to the registered OptionClickListener
 * and then dismisses the sheet in every case.
 */
package com.calnozo.call.mine;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.calnozo.call.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import test.liruimin.utils.utils.MyUtils;
import test.liruimin.utils.utils.RichTextUtil;

public class AgreementDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private MaterialButton mb1;
    private MaterialButton mb2;
    private OptionClickListener listener;
    private View view;

    /**
     * The keys of the click map are taken from this list, so each keyword and its handler stay
     * paired by index.
     */
    private List<String> keywords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bottom_sheet_xy, container, false);

        setupViews();

        return view;
    }

    private void setupViews() {
        mb1 = view.findViewById(R.id.mb1);
        mb2 = view.findViewById(R.id.mb2);

        mb1.setOnClickListener(this);
        mb2.setOnClickListener(this);

        TextView tv = view.findViewById(R.id.tv);
        keywords = new ArrayList<>();
        keywords.add("《用户协议》");
        keywords.add("《隐私政策》");
        // Each highlighted keyword opens its document
        Map<String, View.OnClickListener> map = new HashMap<>();
        map.put(keywords.get(0), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtils.startWebActivity(getActivity(), "用户协议",
                        "https://www.service.example/app/userAgreement/call.html");
            }
        });
        map.put(keywords.get(1), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtils.startWebActivity(getActivity(), "隐私政策",
                        "https://www.service.example/app/privacyPolicy/call.html");
            }
        });
        CharSequence colorString = RichTextUtil.getColorString("登录即表明同意《用户协议》和《隐私政策》",
                keywords,
                getResources().getColor(R.color.colorPrimary), map);
        // Required for click spans inside a TextView to receive taps; without it the keywords
        // would be colored but inert.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(colorString);
    }

    /**
     * Receives the id of the pressed button; as coded only R.id.mb1 is ever passed.
     */
    public interface OptionClickListener {
        void onOptionClicked(int id);
    }

    public void setOnOptionClickListener(OptionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // mb2 never notifies the listener and only closes the sheet; with no listener set, mb1
        // does the same.
        if (v.getId() == R.id.mb1 && listener != null) {
            listener.onOptionClicked(v.getId());
        }
        dismiss();
    }
}
