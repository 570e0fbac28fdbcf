/*
 * Shows that ServiceProvider.getInstance refuses a native engine library whose hash is not listed,
 * and refuses it again on a second call. The library is written into a new temporary folder with
 * other content, and ServiceProvider is loaded through CallUser.IsolatingLoader so its static
 * state starts fresh, as in a newly started app.
 */
package com.ixroto.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ixroto.mobile.impl.services.call.CallUser;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceProviderTest {

    @Test
    public void anEngineLibraryWhoseHashIsNotListedIsRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A new temporary folder on each run, so no library left by an earlier run is found there.
        app.getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        StubSignalling.installEngineLibrary(app, "A library the SDK does not know");

        // A newly started app: the SDK loaded anew, so that its first getInstance checks.
        Class<?> provider = new CallUser.IsolatingLoader().loadClass(ServiceProvider.class.getName());
        // A second try after a refusal is checked and refused again.
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                // The class comes from another loader, so it is not the ServiceProvider type this
                // file compiles against and must be reached through reflection; its exception
                // arrives wrapped in InvocationTargetException.
                provider.getMethod("getInstance", Context.class).invoke(null, app);
                fail("the library was accepted");
            } catch (InvocationTargetException e) {
                // The message is compared exactly, so changing its wording breaks this assertion.
                assertEquals("so file is not matched. Please be sure that you are using the correct and unmodified file.",
                        e.getCause().getMessage());
            }
        }
    }
}
