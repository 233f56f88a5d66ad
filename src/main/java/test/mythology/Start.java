/*
 * Opens MainActivity right away and finishes, so this screen does not stay on the back stack.
 */
package test.mythology;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Start extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        startActivity(new Intent(Start.this, MainActivity.class));
        finish();
    }
}
