/*
 * A LinearLayout that shows one of four status screens: loading, empty, no permission or no
 * network. Construction inflates a shell layout into this view and keeps its inner container;
 * setViewType then clears that container and inflates the layout for the chosen type. For the
 * empty, no-permission and no-network screens it wires a click handler that reports the type to
 * the registered listener. Constructors that take no attributes start in EMPTY_VIEW, while the
 * attribute-based ones used for XML inflation start in LOADING.
 */
package test.liruimin.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import test.liruimin.utils.R;

public class CustomView extends LinearLayout {
    /**
     * Last type passed to setViewType; its EMPTY_VIEW default is what the constructors without
     * attributes render first.
     */
    private ViewType viewType = ViewType.EMPTY_VIEW;
    private LinearLayout statusLayout;
    /**
     * Text for the no-permission screen; it is copied into the view only when setViewType renders
     * that screen.
     */
    private String content = "空空如也";
    private String permissionText = "还没获取权限";
    private int resId = R.drawable.ic_empty_inbox_24;
    /**
     * Read only when a click happens, so it can be set before or after setViewType; while it is
     * null, clicks do nothing.
     */
    private OnCustomViewClickListener customViewClickListener;

    public void setCustomViewClickListener(OnCustomViewClickListener customViewClickListener) {
        this.customViewClickListener = customViewClickListener;
    }

    /**
     * Takes effect only on the next setViewType(NO_PERMISSION_VIEW), because the text is copied
     * into the TextView at render time.
     */
    public void setPermissionText(String permissionText) {
        this.permissionText = permissionText;
    }

    // View type
    public enum ViewType {
        LOADING,
        EMPTY_VIEW,
        NO_PERMISSION_VIEW,
        NO_NETWORK_VIEW
    }


    // click listener
    public interface OnCustomViewClickListener {
        void onCustomViewClick(ViewType type);
    }

    public CustomView(Context context) {
        super(context);
        initView(context);
        setViewType(viewType);
    }

    public CustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        setViewType(ViewType.LOADING);
    }


    public CustomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        setViewType(ViewType.LOADING);
    }

    public CustomView(Context context, String content) {
        super(context);
        initView(context);
        // Assigned after initView but before setViewType, so the first EMPTY_VIEW render already
        // uses the caller's text.
        this.content = content;
        setViewType(viewType);
    }

    public CustomView(Context context, int resId, String content) {
        super(context);
        initView(context);
        this.content = content;
        // Same order as the content: the image must be set before setViewType copies it into the
        // ImageView.
        this.resId = resId;
        setViewType(viewType);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, so the lookup below searches
        // the newly attached shell; statusLayout stays null until this runs.
        View view = inflater.inflate(R.layout.status_view_layout, this, true);
        statusLayout = view.findViewById(R.id.status_view);
    }

    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
        // Drops the previous screen so that only one state layout exists and the id lookups below
        // find the views just inflated.
        statusLayout.removeAllViews();
        switch (viewType) {
            case NO_NETWORK_VIEW:
                View.inflate(getContext(), R.layout.no_network_layout, statusLayout);
                // findViewById searches this whole view tree, which at this point holds only the
                // newly inflated screen under the container.
                Button retryButton = findViewById(R.id.retry_button);
                retryButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customViewClickListener != null) {
                            // Reports the type given to the setViewType call that built this
                            // screen.
                            customViewClickListener.onCustomViewClick(viewType);
                        }
                    }
                });
                break;
            case EMPTY_VIEW:
                View.inflate(getContext(), R.layout.empty_layout, statusLayout);
                TextView mTvContent = findViewById(R.id.empty_text);
                ImageView imageView=findViewById(R.id.iv);
                imageView.setImageResource(resId);
                mTvContent.setText(content);
                LinearLayout mLlEmpty = findViewById(R.id.ll_empty);
                mLlEmpty.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customViewClickListener != null) {
                            customViewClickListener.onCustomViewClick(viewType);
                        }
                    }
                });
                break;
            case NO_PERMISSION_VIEW:
                View.inflate(getContext(), R.layout.no_permission_layout, statusLayout);
                TextView permissionText = findViewById(R.id.permission_text);
                permissionText.setText(this.permissionText);
                MaterialButton buttonPermission = findViewById(R.id.bt_open);
                buttonPermission.setOnClickListener( new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (customViewClickListener != null) {
                            customViewClickListener.onCustomViewClick(viewType);
                        }
                    }
                });
                break;
            case LOADING:
                // The loading screen gets no click handler.
                View.inflate(getContext(), R.layout.loading_layout, statusLayout);
                break;
        }
    }

}
