/*
 * Text field with a clear button. It inflates a layout holding an EditText and an ImageView, shows
 * the image only while the trimmed text is non-empty, and empties the field when the image is
 * tapped. Every constructor runs the same setup, and the getters expose both inner views.
 */
package com.privalio.qingteng.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.RequiresApi;

import com.privalio.qingteng.R;

public class ClearEditView extends RelativeLayout {

    private ImageView delImageView;
    private EditText contentEditText;

    public ClearEditView(Context context) {
        super(context);
        initView(context);
    }

    public EditText getContentEditText() {
        return contentEditText;
    }

    public ImageView getDelImageView() {
        return delImageView;
    }

    /**
     * The layout is attached to this view, so findViewById on this finds its children.
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.clear_edit_view,this,true);
        delImageView = findViewById(R.id.common_edit_clear_img);
        contentEditText = findViewById(R.id.common_edit_content);

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace counts as empty, so a field holding "  " keeps the image INVISIBLE,
                // which still reserves its space in the layout.
                if (contentEditText.getText().toString().trim().length() > 0) {
                    delImageView.setVisibility(VISIBLE);
                } else {
                    delImageView.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        delImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which hides the image again.
                contentEditText.setText("");
            }
        });
    }

    public ClearEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClearEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * The four-argument super constructor exists only from API 21.
     */
    @RequiresApi(api = 21)
    public ClearEditView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
}
