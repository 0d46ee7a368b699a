package in.renroto.scorekeeper.ui.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import in.renroto.scorekeeper.R;

/**
 * A custom dialog built from R.layout.renroto_dialog, with a title, a message
 * or body view and up to three buttons.
 * 
 */
public class RenrotoDialog {

    private Context mContext;
    private AlertDialog.Builder mBuilder;
    private LayoutInflater mLayoutInflator;
    private ViewGroup contentView; //The main dialog view
    private ViewGroup bodyView; //Container the body view is added to
    private View addedBodyView; //Last view passed to setBodyView, if any
    private TextView titleView;
    private TextView messageView;
    private ViewGroup buttonsContainer;
    private Button positiveButton;
    private Button neutralButton;
    private Button negativeButton;

    private AlertDialog mDialog;

    /**
     * The casts need the layout ids to match these view types, else construction throws
     * ClassCastException.
     */
    public RenrotoDialog(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(mContext);

        mLayoutInflator = LayoutInflater.from(mContext);
        // Inflated without a parent; the view is attached to the dialog only in create().
        contentView = (ViewGroup) mLayoutInflator.inflate(R.layout.renroto_dialog, null);
        bodyView = (ViewGroup) contentView.findViewById(R.id.chaukadialog_content_ll);
        titleView = (LatoTextView) contentView.findViewById(R.id.chaukadialog_title_LatoTextView);
        messageView = (LatoTextView) contentView.findViewById(R.id.chaukadialog_message_LatoTextView);
        buttonsContainer = (ViewGroup) contentView.findViewById(R.id.chaukadialog_buttonsContainer_ll);
        negativeButton = (Button) contentView.findViewById(R.id.chaukadialog_negativeButton);
        neutralButton = (Button) contentView.findViewById(R.id.chaukadialog_neutralButton);
        positiveButton = (Button) contentView.findViewById(R.id.chaukadialog_positiveButton);
        
        init();
    }

    /**
     * Every new dialog shows the default title until setTitle replaces it.
     */
    private void init() {
        //Default title
        setTitle(R.string.Alert);
    }

    /**
     * Call this function to remove of all previous state set
     */
    public void reset() {
        //Remove the body view
        if (addedBodyView != null) {
            bodyView.removeView(addedBodyView);
            addedBodyView = null;
        }
        //Set the rest to GONE so that they won't get displayed if not used
        titleView.setVisibility(View.GONE);
        // After reset the title and message stay hidden until setTitle or setMessage shows them
        // again.
        messageView.setVisibility(View.GONE);
        //Make the container GONE too, so that buttons won't be shown
        buttonsContainer.setVisibility(View.GONE);

        //Set each button to gone too
        negativeButton.setVisibility(View.GONE);
        neutralButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
    }

    public void setTitle(int strRes) {
        setTitle(mContext.getResources().getString(strRes));
    }

    public void setTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setMessage(int strRes) {
        setMessage(mContext.getResources().getString(strRes));
    }

    public void setMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }

    /**
     * Set the view for the body of the dialog.
     * You can use either this or setMessage
     */
    public void setBodyView(int resId) {
        setBodyView(mLayoutInflator.inflate(resId, null));
    }

    /**
     * Set a body view to the dialog.
     * You can use either this or setMessage
     */
    public void setBodyView(View view) {
        // Index 1 puts the body after the container's first child. A second call pushes the
        // earlier view to index 2, and reset removes only the view at 1.
        addedBodyView = view;
        bodyView.addView(view, 1);
    }

    private void setUpButton(Button button, final View.OnClickListener ocl, String text) {
        button.setText(text);
        // The caller's listener runs first, then the dialog is dismissed, also when the listener
        // is null.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ocl != null) {
                    ocl.onClick(view);
                }
                dismiss(); //Any button click dismisses the dialog
            }
        });
        button.setVisibility(View.VISIBLE);
        buttonsContainer.setVisibility(View.VISIBLE); //Make the button container visible, otherwise, the buttons won't be visible
    }

    /**
     * Call to set a negative button for the dialog box
     * @param resId A res id ref for the text in the button
     * @param ocl OnClickListener called before the dialog is dismissed, may be null
     */
    public void setNegativeButton(int resId, View.OnClickListener ocl) {
        setNegativeButton(mContext.getString(resId), ocl);
    }

    /**
     * Call to set a negative button for the dialog box
     * @param text The text in the button
     * @param ocl OnClickListener called before the dialog is dismissed, may be null
     */
    public void setNegativeButton(String text, View.OnClickListener ocl) {
        setUpButton(negativeButton, ocl, text);
    }

    /**
     * Call to set a neutral button for the dialog box
     * @param resId A res id ref for the text in the button
     * @param ocl OnClickListener called before the dialog is dismissed, may be null
     */
    public void setNeutralButton(int resId, View.OnClickListener ocl) {
        setNeutralButton(mContext.getString(resId), ocl);
    }

    /**
     * Call to set a neutral button for the dialog box
     * @param text The text in the button
     * @param ocl OnClickListener called before the dialog is dismissed, may be null
     */
    public void setNeutralButton(String text, View.OnClickListener ocl) {
        setUpButton(neutralButton, ocl, text);
    }

    /**
     * Call to set a positive button for the dialog box
     * @param resId A res id ref for the text in the button
     * @param ocl OnClickListener called before the dialog is dismissed, may be null
     */
    public void setPositiveButton(int resId, View.OnClickListener ocl) {
        setPositiveButton(mContext.getString(resId), ocl);
    }

    /**
     * Call to set a positive button for the dialog box
     * @param text The text in the button
     * @param ocl OnClickListener called before the dialog is dismissed, may be null
     */
    public void setPositiveButton(String text, View.OnClickListener ocl) {
        setUpButton(positiveButton, ocl, text);
    }

    /**
     * Stored on the builder, so it only takes effect if called before create() or the first
     * show().
     */
    public void setCancelable(boolean cancel) {
        mBuilder.setCancelable(cancel);
    }

    /**
     * Like setCancelable, this only reaches dialogs created after the call.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mBuilder.setOnCancelListener(listener);
    }

    /**
     * Creates the dialog once all params are set
     */
    public AlertDialog create() {
        // Each call builds a new dialog and replaces mDialog. The same contentView is attached, so
        // changes made to its views after this still show.
        mDialog = mBuilder.create();
        mDialog.setView(contentView, -1, -1, -1, -1);
        return mDialog;
    }

    /**
     * Call show() to show this dialog, that's all
     */
    public void show() {
        // The dialog is built only once; later calls reuse it, so builder settings made after the
        // first show are not applied.
        if (mDialog == null) {
            mDialog = create();
        }
        mDialog.show();
    }

    /**
     * Hides this dialog if it has been created
     */
    public void dismiss() {
        // Does nothing before create() or show().
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

}
