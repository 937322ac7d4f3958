/*
 * Checks a set of MethodHandler roles, each built through a different constructor, against Android
 * pieces running under Robolectric. The roles cover process-prefixed logging and message
 * formatting, a metadata flag, a content-info wrapper, swipe dismissal, a resource loader, list
 * copying, completer resolution, opening a database and delegating a query. Robolectric clears
 * ShadowLog between tests, so each log assertion sees only its own test's lines.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.ContentInfo;
import android.view.View;
import com.google.android.material.behavior.SwipeDismissBehavior;
import components.Container;
import connection.SupportConnection;
import contentcompat.ContentInfoSource;
import data.QueryRequest;
import data.QueryService;
import functions.UnaryFunction;
import futures.FutureCompleter;
import internal.LambdaBase;
import java.util.*;
import java.util.stream.Collectors;
import loader.LoaderRegistry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import support.OpenHelper;

@RunWith(RobolectricTestRunner.class)
public class AndroidRolesTest {
   static Application app() {
      return RuntimeEnvironment.getApplication();
   }

   /**
    * Renders each entry as its priority and message, where 4, 5 and 6 are android.util.Log's INFO,
    * WARN and ERROR.
    */
   static List<String> logged() {
      return ShadowLog.getLogsForTag("PlayCore").stream().map(item -> item.type + " " + item.msg).collect(Collectors.toList());
   }

   @Test
   public void logLinesCarryTheProcessPrefix() {
      MethodHandler log = new MethodHandler("Installer");
      log.logInfo("got %d", 3);
      log.logWarning("late");
      // The expected prefix is the uid and the pid in brackets, two spaces, then the tag and " :
      // ".
      String prefix = "UID: [" + Process.myUid() + "]  PID: [" + Process.myPid() + "] Installer : ";
      assertEquals(List.of("4 " + prefix + "got 3", "5 " + prefix + "late"), logged());
   }

   @Test
   public void formatMessageAppendsTheArgumentsWhenThePatternDoesNotFit() {
      // %d cannot take the string "many", so the expected output keeps the raw pattern, appends
      // every argument in brackets and logs one error line.
      assertEquals("T : %d items [many, 2]", MethodHandler.formatMessage("T", "%d items", "many", 2));
      // With no arguments, the lone % is expected to pass through unchanged and to log nothing.
      assertEquals("T : 100%", MethodHandler.formatMessage("T", "100%"));
      assertEquals(List.of("6 Unable to format %d items"), logged());
   }

   @Test
   public void sessionsFlagComesFromTheAppMetadata() {
      // With no metadata entry the flag is null, not false.
      assertNull(new MethodHandler(app()).getFirebaseSessionsEnabled());
      Bundle metaData = new Bundle();
      metaData.putBoolean("firebase_sessions_enabled", false);
      // The metadata is set through the shadow package manager, and a fresh MethodHandler is built
      // afterwards to read it.
      shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData = metaData;
      assertEquals(Boolean.FALSE, new MethodHandler(app()).getFirebaseSessionsEnabled());
   }

   @Test
   public void contentInfoWrapperHandsBackTheInfoAndNamesIt() {
      ContentInfo info = new ContentInfo.Builder(ClipData.newPlainText("label", "hi"), ContentInfo.SOURCE_CLIPBOARD).build();
      ContentInfoSource source = new MethodHandler(info);
      assertSame(info, source.getContentInfo());
      assertEquals("ContentInfoCompat{" + info + "}", source.toString());
   }

   /**
    * Lays out a 100 by 20 view that reports the given layout direction. It returns dismissView's
    * result, then the view's left edge and its alpha afterwards.
    */
   static String dismiss(SwipeDismissBehavior behavior, boolean rtl) {
      View view = new View(app()) {
         @Override
         public int getLayoutDirection() {
            return rtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR;
         }
      };
      view.layout(0, 0, 100, 20);
      return new MethodHandler(0, behavior).dismissView(view) + " " + view.getLeft() + " " + view.getAlpha();
   }

   @Test
   public void dismissViewSlidesTheViewOutByDirectionAndLayoutDirection() {
      SwipeDismissBehavior endToStart = new SwipeDismissBehavior(), startToEnd = new SwipeDismissBehavior();
      endToStart.swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START;
      startToEnd.swipeDirection = SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END;
      SwipeDismissBehavior refusing = new SwipeDismissBehavior() {
         @Override
         public boolean canSwipeDismissView(View view) {
            return false;
         }
      };
      // End-to-start in LTR moves the view left by its width (-100), and in RTL moves it right
      // (100). Start-to-end in RTL moves it left. A behavior that refuses the view returns false
      // and leaves it at 0 with alpha 1.
      assertEquals(List.of("true -100 0.0", "true 100 0.0", "true -100 0.0", "false 0 1.0"),
            List.of(dismiss(endToStart, false), dismiss(endToStart, true), dismiss(startToEnd, true), dismiss(refusing, false)));
   }

   @Test
   public void createLoaderHandsTheResourceUriToTheRegisteredLoader() {
      List<Uri> asked = new ArrayList<>();
      LoaderRegistry registry = new LoaderRegistry();
      // The loader records each uri it is asked for. add returns true, so the lambda returns null
      // either way.
      registry.register(Uri.class, AssetFileDescriptor.class, uri -> asked.add(uri) ? null : null);
      new MethodHandler(0, app().getResources()).createLoader(registry).load(android.R.drawable.btn_default);
      // The resource id is expected to reach the loader as an android.resource uri made of the
      // package, type and entry name.
      assertEquals("[android.resource://android/drawable/btn_default]", asked.toString());
   }

   @Test
   public void copyListGivesAnUnmodifiableCopy() {
      List<String> held = new ArrayList<>(List.of("a"));
      // Adding to the held list afterwards must not reach the copy, and the copy must reject
      // changes.
      List<?> copy = (List<?>)new MethodHandler(held).copyList(new Container() {});
      held.add("b");
      assertEquals(List.of("a"), copy);
      assertThrows(UnsupportedOperationException.class, () -> copy.remove(0));
   }

   /**
    * Records the completer it is applied to, so the test can check that resolve passes that same
    * object through.
    */
   static final class Label extends LambdaBase implements UnaryFunction {
      Object seen;

      public Object apply(Object completer) {
         seen = completer;
         return "label";
      }
   }

   @Test
   public void resolveHandsTheCompleterToTheFunction() {
      Label function = new Label();
      FutureCompleter completer = new FutureCompleter();
      assertEquals("label", new MethodHandler(function).resolve(completer));
      assertSame(completer, function.seen);
   }

   @Test
   public void openFileConnectsOverTheHelpersDatabase() {
      OpenHelper helper = new OpenHelper(app(), "bridge.db");
      // try-with-resources closes the database once the check is done.
      try (SQLiteDatabase database = helper.getDatabase()) {
         // The connection is expected to wrap the helper's own database instance, not another one.
         assertSame(database, ((SupportConnection)new MethodHandler(helper).openFile("bridge.db")).database);
      }
   }

   @Test
   public void queryIsAnsweredByTheServiceDelegate() {
      // The delegate builds its answer from the request's query text.
      QueryService service = new QueryService(request -> "rows of " + request.query);
      assertEquals("rows of habits", new MethodHandler(0, service).query(new QueryRequest("habits")));
   }
}
