// Stand-in for the Facebook SDK 3.x sign-in screen (sign-in service: plain stand-in). Signing in:
// the person types a first name, a last name, an email and, if they like, their friends
// ("Name <email>, ..."), and taps OK; the Session opens with that profile. Asking a signed-in
// person for more permissions: the screen names them and OK grants them. Cancel (or back) refuses.
// Views are built in code with framework ids: text1 (first name), text2 (last name), input (email),
// edit (friends), message (what is asked), button1 (OK), button2 (Cancel).
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class LoginActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "com.facebook.LoginActivity.permissions";
    static final String EXTRA_SIGNED_IN_NAME = "com.facebook.LoginActivity.signedInName";
    static final String EXTRA_FIRST_NAME = "com.facebook.LoginActivity.firstName";
    static final String EXTRA_LAST_NAME = "com.facebook.LoginActivity.lastName";
    static final String EXTRA_EMAIL = "com.facebook.LoginActivity.email";
    static final String EXTRA_FRIENDS = "com.facebook.LoginActivity.friends";

    private EditText firstName;
    private EditText lastName;
    private EditText email;
    private EditText friends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Facebook");
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        String signedInName = getIntent().getStringExtra(EXTRA_SIGNED_IN_NAME);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        form.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(this);
        message.setId(android.R.id.message);
        String asked = permissions == null || permissions.isEmpty() ? "" : " It asks for: " + TextUtils.join(", ", permissions) + ".";
        if (signedInName == null) {
            message.setText("Log in to Facebook to continue to " + getApplicationInfo().loadLabel(getPackageManager()) + "." + asked);
        } else {
            message.setText("Signed in as " + signedInName + "." + asked);
        }
        form.addView(message);

        if (signedInName == null) {
            firstName = field(form, android.R.id.text1, "First name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            lastName = field(form, android.R.id.text2, "Last name", InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            email = field(form, android.R.id.input, "Email", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            friends = field(form, android.R.id.edit, "Friends (Name <email>, ...)", InputType.TYPE_TEXT_VARIATION_NORMAL);
        }

        LinearLayout buttons = new LinearLayout(this);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        form.addView(buttons);

        ScrollView screen = new ScrollView(this);
        screen.addView(form);
        setContentView(screen);
    }

    private EditText field(LinearLayout form, int id, String label, int variation) {
        TextView caption = new TextView(this);
        caption.setText(label);
        form.addView(caption);
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(label);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        form.addView(field);
        return field;
    }

    private void onOk() {
        Intent result = new Intent();
        if (email != null) {
            String typedEmail = email.getText().toString().trim();
            if (firstName.getText().toString().trim().length() == 0) {
                Toast.makeText(this, "Enter your first name", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(typedEmail).matches()) {
                Toast.makeText(this, "Enter a valid email", Toast.LENGTH_SHORT).show();
                return;
            }
            result.putExtra(EXTRA_FIRST_NAME, firstName.getText().toString());
            result.putExtra(EXTRA_LAST_NAME, lastName.getText().toString());
            result.putExtra(EXTRA_EMAIL, typedEmail);
            result.putExtra(EXTRA_FRIENDS, friends.getText().toString());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
