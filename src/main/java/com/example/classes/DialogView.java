package com.example.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.textapp.R;

/**
 * The inflated layout is attached to this view, which also holds a reference to the message
 * TextView.
 */
public class DialogView extends FrameLayout {
    private TextView Message;
    private Context context;

    public DialogView(Context context){
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated into this view, so the layout is shown through this View itself.
        View v = inflater.inflate(R.layout.activity_dialogview, this, true);
        Message = (TextView)v.findViewById(R.id.MessageText);
    }
    /**
     * Message is non-null only if the layout contains MessageText; otherwise this throws.
     */
    public void setMessageText(String txt)
    {
        Message.setText(txt);
    }
}
