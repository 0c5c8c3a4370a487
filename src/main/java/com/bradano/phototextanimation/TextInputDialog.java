/*
 * Shows a dialog with one input field and an OK button, and passes accepted text to clickOK, which
 * callers override in an anonymous subclass. The input type given to the constructor sets the
 * keyboard. For the number type, the text must also parse as an int of at least 1. Rejected input
 * shows a warning and keeps the dialog open; accepted input is trimmed, passed on, and the dialog
 * then closes.
 */
package com.bradano.phototextanimation;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextInputDialog	extends	Dialog {
    private EditText et;
    private Button btn;

    /**
     * The content view is set here, so the field and button exist before showDialog fills the
     * field.
     */
    public TextInputDialog(final Context context, final int inputType) {
        super(context);

        setContentView(R.layout.text_input_dialog);
        et = findViewById(R.id.inputEditText);
        btn = findViewById(R.id.okButton);

        et.setInputType(inputType);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces at either end are trimmed, so input of only spaces counts as empty, and
                // clickOK receives the trimmed text.
                String txt = et.getText().toString().trim();
                int len = txt.length();
                boolean valid = false;
                if (len > 0) {
                    // Only the number type is range checked; values below 1, and numbers too large
                    // for an int, get a warning and the dialog stays open.
                    if (inputType == InputType.TYPE_CLASS_NUMBER) {
                        try {
                            int i = Integer.parseInt(txt);
                            if (i < 1) {
                                HelperUI.setWarningMessage(R.string.warning_zero, context);
                            } else {
                                valid = true;
                            }
                        } catch (NumberFormatException e) {
                            HelperUI.setWarningMessage(R.string.warning_number, context);
                        }
                    }else{
                        valid = true;
                    }
                } else {
                    HelperUI.setWarningMessage(R.string.warning_empty, context);
                }

                if (valid == true) {
                    clickOK(txt);
                    dismiss();
                }
            }
        });


    }

    /**
     * set initial text when show Dialog
     *
     * @param text
     */
    public void showDialog(String text) {
        et.setText(text);
        // Places the cursor after the text, so typing appends to it.
        et.setSelection(text.length());
        // Makes the dialog span the full width, with its height fitted to the content.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        show();
    }

    /**
     * Does nothing by default; override it to receive input that has passed the checks.
     */
    protected void clickOK(String inputText) {

    }
}
