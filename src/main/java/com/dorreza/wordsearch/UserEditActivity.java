/*
 * Lets the user edit a display name and choose an avatar, starting from "name" and "avatar"
 * extras. The chosen values go back as a RESULT_OK intent with the same extra keys. The avatar
 * button opens AvatarsListActivity with request code 1, and onActivityResult applies the pick to
 * avatarName and the button image. Saving runs validateName first, and cancelling finishes without
 * setting a result, so the caller receives RESULT_CANCELED.
 */
package com.dorreza.wordsearch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

public class UserEditActivity extends AppCompatActivity {
    EditText nameField = null;
    ImageButton avatarButton = null;
    /**
     * Holds the chosen avatar name; it is null when the starting intent has extras but no "avatar"
     * entry, which is why the avatar click checks it.
     */
    String avatarName = "";
    Context activityContext;

    /**
     * Clears the field's error marker on every text change, so a message set by validateName
     * disappears as soon as the user edits the name.
     */
    private class ErrorClearingWatcher implements TextWatcher {
        private EditText errorField;

        private ErrorClearingWatcher(EditText pField) {
            super();
            errorField = pField;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            errorField.setError(null);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        Bundle extras = getIntent().getExtras();
        String currName = extras != null ? extras.getString("name") : "";
        String currAvatar = extras != null ? extras.getString("avatar") : "";
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.useredit);

        final Button button1 = (Button) findViewById(R.id.But1Id);
        button1.setOnClickListener(saveClickListener);

        final Button button2 = (Button) findViewById(R.id.But2Id);
        button2.setOnClickListener(cancelClickListener);

        nameField = (EditText) findViewById(R.id.username);
        avatarButton = (ImageButton) findViewById(R.id.ButAvatarId);

        nameField.addTextChangedListener(new ErrorClearingWatcher(
                nameField));

        nameField.setText(currName);

        avatarName = currAvatar;
        Bitmap bmAvatar = AppGlobal.getAppGlobalFromContext(activityContext).getAvatarBitmap(activityContext, avatarName);
        // If no bitmap is found for the name, the button keeps the image from the layout.
        if (bmAvatar != null)
            avatarButton.setImageBitmap(bmAvatar);
        avatarButton.setOnClickListener(avatarClickListener);
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateName())
            {
                Intent ret = new Intent();
                // The name is returned exactly as typed, without trimming.
                ret.putExtra("name", nameField.getText().toString());
                ret.putExtra("avatar", avatarName);
                setResult(RESULT_OK, ret);
                finish();
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activityContext, AvatarsListActivity.class);
            if (avatarName != null)
                intent.putExtra("avatar", avatarName);
            // The chosen avatar comes back through onActivityResult under request code 1.
            startActivityForResult(intent, 1);
        }
    };

    private boolean validateName()
    {
        boolean ret = false;
        EditText field = nameField;
        CharSequence name = field.getText();
        // Accepts 2 to 30 characters, spaces included: "A" or a 31-character name fails and shows
        // the error on the field, while "Al" passes.
        if (name == null || name.length() < 2 || name.length() > 30)
        {
            ret = false;
            field.setError(getResources().getString(R.string.dialog_err_chkusername));
        }
        else ret = true;

        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //if avatar selected, load the bitmap and assign to button
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The avatar list returns its choice in an "avatar" extra; a null or empty choice
                // leaves the current avatar and image unchanged.
                Bundle bun = data.getExtras();
                String avFile = bun.getString("avatar");
                if (avFile != null && !avFile.isEmpty()) {
                    avatarName = avFile;
                    Bitmap bmAvatar = AppGlobal.getAppGlobalFromContext(activityContext).getAvatarBitmap(activityContext, avatarName);
                    if (bmAvatar != null)
                        avatarButton.setImageBitmap(bmAvatar);
                }
            }
        }
    }

}
