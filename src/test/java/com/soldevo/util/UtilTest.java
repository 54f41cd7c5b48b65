package com.soldevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    final List<String> heard = new ArrayList<String>();

    AsyncCallback<String> callback(AsyncCallback.IParentHandler parent) {
        return new AsyncCallback<String>(new AsyncCallback.IAsyncHandler<String>() {
            public void onSuccess(String result) {
                if (result.equals("throw")) {
                    throw new IllegalStateException();
                }
                heard.add(result);
            }

            public void onError(String err) {
                heard.add("error " + err);
            }

            public void onProgress(int num) {
                heard.add("progress " + num);
            }
        }, parent);
    }

    void waitAndIdle(int millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asyncCallbackDeliversOnItsThreadAndDropsWhenTheParentIsNotOperational() {
        AsyncCallback<String> open = callback(null);
        open.onSuccess("throw");
        open.onProgress(50);
        open.onError("e");
        callback(() -> false).onSuccess("dropped");
        assertTrue(heard.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("progress 50", "error e"), heard);
    }

    @Test
    public void debounceFiresOnceAfterTheLastCall() throws Exception {
        Debounce<String> debounce = new Debounce<String>(callback(null), 200);
        debounce.call("k");
        waitAndIdle(100);
        debounce.call("k");
        waitAndIdle(150);
        assertTrue(heard.isEmpty());
        waitAndIdle(300);
        assertEquals(Arrays.asList("k"), heard);
        debounce.terminate();
    }

    @Test
    public void debounceWithAShorterIntervalFiresAfterThatInterval() throws Exception {
        Debounce<String> debounce = new Debounce<String>(callback(null), 5000);
        debounce.call("k", 50);
        waitAndIdle(600);
        assertEquals(Arrays.asList("k"), heard);
        debounce.terminate();
    }

    @Test
    public void backOffStartsAtOneSecondDoublesAndHoldsAtTheLastStep() {
        BackOffSleeper sleeper = new BackOffSleeper();
        List<Integer> sleeps = new ArrayList<Integer>();
        for (int i = 0; i < 8; i++) {
            sleeps.add(sleeper.getBackOffSleepTime());
        }
        assertEquals(Arrays.asList(1000, 2000, 4000, 8000, 16000, 32000, 64000, 64000), sleeps);
        sleeper.reset();
        assertEquals(1000, sleeper.getBackOffSleepTime());
    }

    @Test
    public void semaphoreAdmitsOneUntilReleased() throws Exception {
        final Semaphore semaphore = new Semaphore("s");
        semaphore.getOrWait();
        Thread waiter = new Thread(() -> {
            try {
                semaphore.getOrWait();
            } catch (InterruptedException e) {
                return;
            }
        });
        waiter.start();
        waiter.join(200);
        assertTrue(waiter.isAlive());
        semaphore.release();
        waiter.join(2000);
        assertFalse(waiter.isAlive());
    }

    @Test
    public void syncdStackPopTellsWhetherItIsNowEmpty() {
        SyncdStack<String> stack = new SyncdStack<String>();
        stack.push("a");
        stack.push("b");
        assertFalse(stack.pop());
        assertTrue(stack.pop());
        assertTrue(stack.pop());
    }

    @Test
    public void implementsInterfaceSeesOnlyDirectlyDeclaredInterfaces() {
        assertTrue(ReflectionUtil.implementsInterface(new ArrayList<String>(), List.class));
        assertFalse(ReflectionUtil.implementsInterface(new ArrayList<String>(), Iterable.class));
        assertTrue(ReflectionUtil.implementsInterface("s", Serializable.class));
    }

    @Test
    public void dialogManagerShowsAndDismissesItsLastDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogManager dialogs = DialogManager.getInstance();
        AlertDialog one = dialogs.showDialog(activity, 0, "Title", "Message", "Ok", null);
        assertTrue(one.isShowing());
        assertEquals(View.GONE, one.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        AlertDialog two = dialogs.showDialog(activity, 0, "T", "M", "Ok", "Cancel", null, null);
        assertEquals("Cancel", two.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialogs.dismissAlertDialog();
        assertFalse(two.isShowing());
        assertTrue(one.isShowing());
    }

    @Test
    public void fetchLoggerWritesToTheLogFileInChunks() throws Exception {
        FetchLogger.initLogFile(RuntimeEnvironment.getApplication());
        FetchLogger log = new FetchLogger(UtilTest.class);
        char[] longMessage = new char[5000];
        Arrays.fill(longMessage, 'x');
        log.i("hello file");
        log.d("and debug");
        log.e(new String(longMessage));
        log.e("");

        String written = new String(Files.readAllBytes(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "log/fetchlog_0.log").toPath()));
        assertTrue(written.contains("hello file") && written.contains("and debug"));
        assertEquals(3, written.split("SEVERE").length - 1);
    }
}
