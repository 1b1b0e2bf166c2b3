/*
 * Bottom sheet dialog that shows a title and a message about a file that could not be parsed,
 * above a three-column grid of fixed options (template, video tutorial, customer service). A tap
 * on a grid item is forwarded by position to the BottomSheetListener. The listener must be set
 * through setBottomSheetListener before the user taps, otherwise the tap is ignored.
 */
package test.liruimin.utils.excel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import test.liruimin.utils.R;
import test.liruimin.utils.adapter.ImgTextAdapter;
import test.liruimin.utils.bean.ImgText;
import test.liruimin.utils.utils.RecyclerSpace;

public class BottomSheetParseException extends BottomSheetDialogFragment implements View.OnClickListener {

    private List<ImgText> list = new ArrayList<>();

    private View view;

    private TextView tv_title;

    private TextView tv_content;

    /**
     * Defaults used by the no-argument constructor; the two-argument constructor replaces both,
     * and null values are passed straight to setText.
     */
    private String title = "温馨提示", content = "格式有误，请联系微信客服解决";

    private ImgTextAdapter adapter;


    private BottomSheetListener mListener;


    public BottomSheetParseException() {
    }


    public BottomSheetParseException(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.bottom_sheet_parse_exception, container, false);
        tv_title = view.findViewById(R.id.tv_title);
        tv_content = view.findViewById(R.id.tv_content);
        tv_title.setText(title);
        tv_content.setText(content);

        // onCreateView can run again when the view is recreated, so the list is cleared first to
        // keep exactly three options instead of appending duplicates.
        list.clear();
        list.add(new ImgText(R.drawable.file_24, "获取模板"));
        list.add(new ImgText(R.drawable.play_24, "视频教程"));
        list.add(new ImgText(R.drawable.tab_person_24, "联系客服"));

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new ImgTextAdapter(list);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.addItemDecoration(new RecyclerSpace(16));
        recyclerView.setAdapter(adapter);

        // Position is forwarded unchanged: 0 is the template option, 1 the video tutorial and 2
        // customer service, following the order added above.
        adapter.setItemClickListener(new ImgTextAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (mListener != null) {
                    mListener.onOptionClicked(position);
                }
            }
        });

        return view;
    }

    public void setBottomSheetListener(BottomSheetListener mListener) {
        this.mListener = mListener;
    }

    public interface BottomSheetListener {
        /**
         * Receives the clicked grid position despite the parameter name.
         */
        void onOptionClicked(int text);
    }
}
