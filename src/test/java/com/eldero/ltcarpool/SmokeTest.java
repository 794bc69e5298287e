package com.eldero.ltcarpool;

import com.eldero.ltcarpool.activities.LogoActivity;
import com.eldero.ltcarpool.activities.MainActivity;
import org.junit.Test;

public class SmokeTest extends AppTest {
    @Test
    public void starts() {
        LogoActivity logo = open(LogoActivity.class);
        MainActivity main = follow(logo, MainActivity.class);
    }
}
