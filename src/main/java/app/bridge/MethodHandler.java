/*
 * Provides many unrelated behaviors in one class: the integer tag chosen by the constructor
 * decides what the single value field holds, and each method casts value to the type it needs.
 * Calling a method on an instance built for a different tag therefore fails with a
 * ClassCastException. Only onMethodCall and toString branch on the tag itself. onMethodCall serves
 * channel calls through a ChannelHolder delegate: tag 11 handles cursor changes and every other
 * tag handles sensitive-content calls. The other methods are thin adapters over the held value,
 * such as header assembly, ID3 peeking, JSON encoding, encoder lookup and typed map filling.
 */
package app.bridge;

import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.widget.TextView;

import androidx.work.impl.WorkDatabase;

import callbacks.MessageCallback;

import channel.Call;
import channel.CallHandler;
import channel.ReplyHandler;

import collect.EntryChecks;
import collect.EntryMap;
import collect.HeaderMultimapBuilder;

import com.dexterous.flutterlocalnotifications.PermissionRequestListener;
import com.google.android.material.behavior.SwipeDismissBehavior;

import components.Container;
import components.Factory;

import config.ConfigSource;

import connection.SupportConnection;

import contentcompat.ContentInfoSource;

import core.ChannelHolder;

import data.QueryHandler;
import data.QueryRequest;
import data.QueryService;

import encoders.JsonEncoderConfig;
import encoders.JsonObjectWriter;

import extractor.PeekableInput;

import frames.FramePredicate;

import functions.UnaryFunction;

import futures.FutureCompleter;
import futures.Resolver;

import id3.Id3TagDecoder;

import internal.KotlinClassRef;
import internal.KotlinClasses;
import internal.LambdaBase;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import lists.Lists;

import loader.Loader;
import loader.LoaderFactory;
import loader.LoaderRegistry;
import loader.ResourceUriLoader;

import media.ByteReader;

import metadata.TagMetadata;

import platform.CursorDelegate;
import platform.SensitiveContentDelegate;

import registry.EncoderEntry;

import resource.ResourceEncoder;

import rtsp.HeaderSet;

import sqlite.Connection;
import sqlite.ConnectionFactory;

import support.OpenHelper;

import text.TextViewHelper;

import viewcompat.ViewAction;

public final class MethodHandler implements ConnectionFactory, LoaderFactory, Factory, CallHandler, ViewAction, ContentInfoSource, PermissionRequestListener, Resolver, QueryHandler {
   public static MethodHandler instance;
   /**
    * Set once by a constructor; it selects the branch in onMethodCall and toString, while the
    * other methods depend only on value's runtime class.
    */
   public int type;
   /**
    * Its runtime class must match the cast in whichever method is called on this instance.
    */
   public Object value;

   public MethodHandler(int type, Object value) {
      this.type = type;
      this.value = value;
   }

   public MethodHandler(List list) {
      this.type = 10;
      this.value = list;
   }

   /**
    * Prefixes the text with the process UID and PID so every logInfo or logWarning line carries
    * them; with uid 10123, pid 4567 and prefix "Split" the value is "UID: [10123]  PID: [4567]
    * Split".
    */
   public MethodHandler(String prefix) {
      this.type = 26;
      this.value = ("UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] ").concat(prefix);
   }

   public MethodHandler(OpenHelper openHelper) {
      this.type = 4;
      this.value = openHelper;
   }

   /**
    * Keeps the application's manifest metadata bundle; a missing bundle becomes Bundle.EMPTY so
    * getFirebaseSessionsEnabled never reads null. NameNotFoundException is rethrown unchecked
    * through sneakyThrow.
    */
   public MethodHandler(Context context) {
      try {
         this.type = 1;
         Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
         this.value = metaData == null ? Bundle.EMPTY : metaData;
      } catch (PackageManager.NameNotFoundException e) {
         throw sneakyThrow(e);
      }
   }

   public MethodHandler(WorkDatabase workDatabase) {
      this.type = 24;
      this.value = workDatabase;
   }

   public MethodHandler(UnaryFunction function) {
      this.type = 19;
      this.value = (LambdaBase)function;
   }

   public MethodHandler(boolean initial) {
      this.type = 21;
      this.value = new AtomicBoolean(initial);
   }

   public MethodHandler(ConfigSource source) {
      this.type = 25;
      Collections.synchronizedMap(new HashMap());
      this.value = source;
   }

   /**
    * Any tag not listed here, including 3 used by the header constructor, gets a
    * HeaderMultimapBuilder, which addHeader requires. Tag 9's 10-byte ByteReader matches the
    * 10-byte header window that peekId3Metadata reads. Tag 23 creates a main-looper Handler whose
    * callback holds this object, but the Handler itself is not stored.
    */
   public MethodHandler(int type) {
      this.type = type;
      switch(type) {
      case 6:
         this.value = null;
         break;
      case 9:
         this.value = new ByteReader(10);
         break;
      case 16:
         this.value = new ArrayList();
         break;
      case 20:
         this.value = new LinkedHashMap();
         break;
      case 23:
         this.value = new Object();
         new Handler(Looper.getMainLooper(), new MessageCallback(2, this));
         break;
      default:
         this.value = new HeaderMultimapBuilder(0);
      }

   }

   /**
    * Delegates to this(3) so value is a header builder, then adds User-Agent and CSeq in that
    * order, plus Session only when sessionId is non-null.
    */
   public MethodHandler(int cseq, String userAgent, String sessionId) {
      this(3);
      this.addHeader("User-Agent", userAgent);
      this.addHeader("CSeq", String.valueOf(cseq));
      if (sessionId != null) {
         this.addHeader("Session", sessionId);
      }

   }

   public MethodHandler(TextView view) {
      this.type = 22;
      this.value = new TextViewHelper(view);
   }

   /**
    * A null ContentInfo fails here instead of at the first accessor call.
    */
   public MethodHandler(ContentInfo info) {
      this.type = 13;
      Objects.requireNonNull(info);
      this.value = info;
   }

   /**
    * Formats only when arguments are given, so a message containing '%' with no arguments passes
    * through unchanged. On a bad pattern it logs the error and appends the arguments comma-joined;
    * tag "T", message "x=%d" and argument "a" yield "T : x=%d [a]".
    */
   public static String formatMessage(String tag, String message, Object... args) {
      if (args.length > 0) {
         try {
            message = String.format(Locale.US, message, args);
         } catch (IllegalFormatException e) {
            Log.e("PlayCore", "Unable to format ".concat(String.valueOf(message)), e);
            message = message + " [" + TextUtils.join(", ", args) + "]";
         }
      }

      return tag + " : " + message;
   }

   /**
    * Trims and normalizes the name, trims the value, validates both with checkEntry, then appends
    * the value to that name's list, creating the list on first use. Repeated names keep every
    * value in the order they were added.
    */
   public void addHeader(String name, String headerValue) {
      String normalizedName = HeaderSet.normalizeName(name.trim());
      String trimmedValue = headerValue.trim();
      HeaderMultimapBuilder builder = (HeaderMultimapBuilder)this.value;
      EntryChecks.checkEntry(normalizedName, trimmedValue);
      EntryMap entries = (EntryMap)builder.entries;
      Collection values = (Collection)entries.get(normalizedName);
      if (values == null) {
         values = new ArrayList();
         entries.put(normalizedName, values);
      }

      values.add(trimmedValue);
   }

   public void addHeaders(List lines) {
      for(int i = 0; i < lines.size(); ++i) {
         String line = (String)lines.get(i);
         // Splits at the first colon plus at most one whitespace character, and the limit of 2
         // keeps later colons in the value: "Range: npt=0:10" gives "Range" and "npt=0:10". Lines
         // without a colon are skipped.
         String[] parts = line.split(":\\s?", 2);
         if (parts.length == 2) {
            this.addHeader(parts[0], parts[1]);
         }
      }

   }

   @Override
   public ClipData getClip() {
      return ((ContentInfo)this.value).getClip();
   }

   public HeaderSet createHelper() {
      return new HeaderSet(this);
   }

   @Override
   public boolean dismissView(View view) {
      // Requires value to be a SwipeDismissBehavior; when it accepts the view, the view is pushed
      // one full width sideways and made transparent. For a 300-pixel-wide view with START_TO_END
      // in a left-to-right layout the offset is +300; the same direction in a right-to-left layout
      // gives -300.
      SwipeDismissBehavior behavior = (SwipeDismissBehavior)this.value;
      if (behavior.canSwipeDismissView(view)) {
         boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
         int direction = behavior.swipeDirection;
         // Slide towards the side the swipe direction points to in the current layout direction.
         view.offsetLeftAndRight(direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && rtl
               || direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && !rtl ? -view.getWidth() : view.getWidth());
         view.setAlpha(0.0F);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public Loader createLoader(LoaderRegistry registry) {
      // Builds the Uri-to-AssetFileDescriptor loader from the registry and wraps it with the held
      // Resources, so resource URIs are served through that loader.
      Loader uriLoader = registry.build(Uri.class, AssetFileDescriptor.class);
      Resources resources = (Resources)this.value;
      return new ResourceUriLoader(resources, uriLoader);
   }

   @Override
   public int getFlags() {
      return ((ContentInfo)this.value).getFlags();
   }

   @Override
   public ContentInfo getContentInfo() {
      return (ContentInfo)this.value;
   }

   /**
    * Returns null rather than false when the key is absent, which lets callers tell "unset" from
    * an explicit false.
    */
   public Boolean getFirebaseSessionsEnabled() {
      Bundle bundle = (Bundle)this.value;
      Boolean enabled;
      if (bundle.containsKey("firebase_sessions_enabled")) {
         enabled = bundle.getBoolean("firebase_sessions_enabled");
      } else {
         enabled = null;
      }

      return enabled;
   }

   @Override
   public int getSource() {
      return ((ContentInfo)this.value).getSource();
   }

   public void logInfo(String message, Object... args) {
      // Formatting is skipped entirely when INFO is not loggable.
      if (Log.isLoggable("PlayCore", Log.INFO)) {
         Log.i("PlayCore", formatMessage((String)this.value, message, args));
      }

   }

   public void logWarning(String message, Object... args) {
      // Same as logInfo but at WARN level; formatting happens only when WARN is loggable.
      if (Log.isLoggable("PlayCore", Log.WARN)) {
         Log.w("PlayCore", formatMessage((String)this.value, message, args));
      }

   }

   @Override
   public void onMethodCall(Call call, ReplyHandler result) {
      switch(this.type) {
      case 11: {
         ChannelHolder holder = (ChannelHolder)this.value;
         // With no delegate attached the call is ignored and no reply is sent.
         if (holder.delegate != null) {
            String method = call.method;

            try {
               // Only "activateSystemCursor" is matched; any other method name falls through this
               // switch without a reply.
               switch(method) {
               case "activateSystemCursor":
                  String kind = (String)((HashMap)call.arguments).get("kind");

                  // The inner catch reports delegate failures and returns before success is sent;
                  // the outer catch reports failures such as the arguments not being a HashMap.
                  try {
                     ((CursorDelegate)holder.delegate).activateSystemCursor(kind);
                  } catch (Exception e) {
                     result.error("error", "Error when setting cursors: " + e.getMessage(), null);
                     return;
                  }

                  result.success(Boolean.TRUE);
               }
            } catch (Exception e) {
               result.error("error", "Unhandled error: " + e.getMessage(), null);
            }
         }
         return;
      }
      default: {
         ChannelHolder holder = (ChannelHolder)this.value;
         if (holder.delegate != null) {
            String method = call.method;
            switch(method) {
            case "SensitiveContent.getContentSensitivity":
               try {
                  int sensitivity = ((SensitiveContentDelegate)holder.delegate).getContentSensitivity();
                  // Delegate values 0, 1 and 2 map to the same index and anything else to 3; a
                  // sensitivity of 5 replies 3.
                  int index;
                  if (sensitivity == 0) {
                     index = 0;
                  } else if (sensitivity == 1) {
                     index = 1;
                  } else if (sensitivity == 2) {
                     index = 2;
                  } else {
                     index = 3;
                  }

                  result.success(index);
               } catch (IllegalStateException | IllegalArgumentException e) {
                  result.error("error", e.getMessage(), null);
               }
               break;
            case "SensitiveContent.setContentSensitivity": {
               int requested = (Integer)call.arguments;

               try {
                  SensitiveContentDelegate delegate = (SensitiveContentDelegate)holder.delegate;
                  // Only indices 0, 1 and 2 are accepted; any other index throws
                  // IllegalArgumentException, which is reported through result.error just like an
                  // IllegalStateException from the delegate.
                  int sensitivity;
                  if (requested == 0) {
                     sensitivity = 0;
                  } else if (requested == 1) {
                     sensitivity = 1;
                  } else if (requested == 2) {
                     sensitivity = 2;
                  } else {
                     throw new IllegalArgumentException("contentSensitivityIndex " + requested + " not known to the SensitiveContentChannel.");
                  }

                  delegate.setContentSensitivity(sensitivity);
                  result.success(null);
               } catch (IllegalStateException | IllegalArgumentException e) {
                  result.error("error", e.getMessage(), null);
               }
               break;
            }
            case "SensitiveContent.isSupported": {
               // True on API level 35 (VANILLA_ICE_CREAM) and later.
               Boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM;
               result.success(supported);
               break;
            }
            default:
               result.notImplemented();
            }
         }
         return;
      }
      }
   }

   @Override
   public Object query(QueryRequest request) {
      return ((QueryService)this.value).delegate.handle(request);
   }

   @Override
   public Object copyList(Container container) {
      ArrayList list = new ArrayList();
      list.addAll((List)this.value);
      return Lists.unmodifiable(list);
   }

   @Override
   public Object resolve(FutureCompleter completer) {
      return ((UnaryFunction)this.value).apply(completer);
   }

   @Override
   public Connection openFile(String fileName) {
      return new SupportConnection(((OpenHelper)this.value).getDatabase());
   }

   @Override
   public void complete(boolean granted) {
      ((ReplyHandler)this.value).success(granted);
   }

   @Override
   public void fail() {
      ((ReplyHandler)this.value).error("permissionRequestInProgress", "Another permission request is already in progress", null);
   }

   public void sendBufferingUpdate(long position) {
      HashMap event = new HashMap();
      event.put("event", "bufferingUpdate");
      // Reports one buffered range from 0 to the position; position 5000 gives values [[0, 5000]].
      event.put("values", Collections.singletonList(Arrays.asList(new Number[]{0, position})));
      ((EventSink)this.value).send(event);
   }

   public void sendInitialized(int width, int height, int rotationCorrection, long duration) {
      HashMap event = new HashMap();
      event.put("event", "initialized");
      event.put("width", width);
      event.put("height", height);
      event.put("duration", duration);
      // The rotation key is sent only when the correction is non-zero.
      if (rotationCorrection != 0) {
         event.put("rotationCorrection", rotationCorrection);
      }

      ((EventSink)this.value).send(event);
   }

   public String toJson(Object object) {
      StringWriter writer = new StringWriter();

      try {
         JsonEncoderConfig config = (JsonEncoderConfig)this.value;
         // Builds the writer from the config's object and value encoders, its fallback encoder and
         // its ignore-null flag.
         JsonObjectWriter jsonWriter = new JsonObjectWriter(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
         jsonWriter.encode(object);
         // finish then flush push buffered output into the StringWriter before toString reads it;
         // if an IOException occurs, whatever was already written is returned.
         jsonWriter.finish();
         jsonWriter.jsonWriter.flush();
      } catch (IOException e) {
      }

      return writer.toString();
   }

   /**
    * Scans the list in order and returns the first encoder whose registered class equals or is a
    * supertype of resourceClass, so list order decides ties; returns null when none matches.
    */
   public synchronized ResourceEncoder getEncoder(Class resourceClass) {
      int size = ((ArrayList)this.value).size();
      for(int i = 0; i < size; ++i) {
         EncoderEntry entry = (EncoderEntry)((ArrayList)this.value).get(i);
         if (entry.resourceClass.isAssignableFrom(resourceClass)) {
            return entry.encoder;
         }
      }

      return null;
   }

   @Override
   public String toString() {
      // Only tag 13 has its own text, wrapping the ContentInfo as "ContentInfoCompat{...}".
      switch(this.type) {
      case 13:
         StringBuilder builder = new StringBuilder("ContentInfoCompat{");
         builder.append((ContentInfo)this.value);
         builder.append("}");
         return builder.toString();
      default:
         return super.toString();
      }
   }

   /**
    * Peeks over consecutive ID3 tags at the current position and decodes only the first; later
    * tags are skipped unread. Afterwards the peek position sits just past all tags while the read
    * position is unchanged. Returns null when no tag is found.
    */
   public TagMetadata peekId3Metadata(PeekableInput input, FramePredicate framePredicate) throws IOException {
      ByteReader scratch = (ByteReader)this.value;
      TagMetadata metadata = null;
      int peekedBytes = 0;

      while(true) {
         try {
            // An EOF here means fewer than 10 bytes remain, which ends the scan.
            input.peekFully(scratch.data, 0, 10, false);
         } catch (EOFException e) {
            break;
         }

         scratch.setPosition(0);
         // 4801587 is the "ID3" tag marker.
         if (scratch.readUnsignedInt24() != 4801587) {
            break;
         }

         // Skips the three header bytes after the marker to reach the size field. The size is
         // synchsafe, seven bits per byte: bytes 00 00 02 01 give 2*128+1 = 257 frame bytes, so
         // the tag length is 267.
         scratch.skipBytes(3);
         int framesLength = scratch.readSynchSafeInt();
         int tagLength = framesLength + 10;
         // For the first tag, copies the 10 header bytes into a buffer, peeks the frames after
         // them, and decodes the whole tag.
         if (metadata == null) {
            byte[] tagData = new byte[tagLength];
            System.arraycopy(scratch.data, 0, tagData, 0, 10);
            input.peekFully(tagData, 10, framesLength, false);
            metadata = new Id3TagDecoder(framePredicate).decode(tagLength, tagData);
         } else {
            input.advancePeekPosition(framesLength, false);
         }

         peekedBytes += tagLength;
      }

      // Resets the peek position and advances past the total length of all tags, so later peeks
      // start after the last tag.
      input.peekPosition = 0;
      input.advancePeekPosition(peekedBytes, false);
      return metadata;
   }

   /**
    * Copies each entry into the held LinkedHashMap after a type check. Null values are stored as
    * they are, and values matching one of the listed classes are stored unchanged. Primitive
    * arrays are boxed, and any other type throws IllegalArgumentException naming the key. Entries
    * processed before the failing one stay in the map.
    */
   public void putAll(HashMap values) {
      for(Map.Entry entry : (Set<Map.Entry>)values.entrySet()) {
         String key = (String)entry.getKey();
         Object entryValue = entry.getValue();
         Map map = (LinkedHashMap)this.value;
         if (entryValue != null) {
            KotlinClassRef valueClass = KotlinClasses.of(entryValue.getClass());
            if (!valueClass.equals(KotlinClasses.of(boolean.class)) && !valueClass.equals(KotlinClasses.of(byte.class))
                    && !valueClass.equals(KotlinClasses.of(int.class)) && !valueClass.equals(KotlinClasses.of(long.class))
                    && !valueClass.equals(KotlinClasses.of(float.class)) && !valueClass.equals(KotlinClasses.of(double.class))
                    && !valueClass.equals(KotlinClasses.of(String.class)) && !valueClass.equals(KotlinClasses.of(Boolean[].class))
                    && !valueClass.equals(KotlinClasses.of(Byte[].class)) && !valueClass.equals(KotlinClasses.of(Integer[].class))
                    && !valueClass.equals(KotlinClasses.of(Long[].class)) && !valueClass.equals(KotlinClasses.of(Float[].class))
                    && !valueClass.equals(KotlinClasses.of(Double[].class)) && !valueClass.equals(KotlinClasses.of(String[].class))) {
               // Primitive arrays are stored as their boxed counterparts.
               Object[] boxed;
               if (valueClass.equals(KotlinClasses.of(boolean[].class))) {
                  boolean[] source = (boolean[])entryValue;
                  Boolean[] target = new Boolean[source.length];
                  for(int i = 0; i < source.length; ++i) {
                     target[i] = source[i];
                  }
                  boxed = target;
               } else if (valueClass.equals(KotlinClasses.of(byte[].class))) {
                  byte[] source = (byte[])entryValue;
                  Byte[] target = new Byte[source.length];
                  for(int i = 0; i < source.length; ++i) {
                     target[i] = source[i];
                  }
                  boxed = target;
               } else if (valueClass.equals(KotlinClasses.of(int[].class))) {
                  int[] source = (int[])entryValue;
                  Integer[] target = new Integer[source.length];
                  for(int i = 0; i < source.length; ++i) {
                     target[i] = source[i];
                  }
                  boxed = target;
               } else if (valueClass.equals(KotlinClasses.of(long[].class))) {
                  long[] source = (long[])entryValue;
                  Long[] target = new Long[source.length];
                  for(int i = 0; i < source.length; ++i) {
                     target[i] = source[i];
                  }
                  boxed = target;
               } else if (valueClass.equals(KotlinClasses.of(float[].class))) {
                  float[] source = (float[])entryValue;
                  Float[] target = new Float[source.length];
                  for(int i = 0; i < source.length; ++i) {
                     target[i] = source[i];
                  }
                  boxed = target;
               } else {
                  // double[] is the last accepted primitive array; anything else reaching this
                  // point is rejected.
                  if (!valueClass.equals(KotlinClasses.of(double[].class))) {
                     throw new IllegalArgumentException("Key " + key + " has invalid type " + valueClass);
                  }

                  double[] source = (double[])entryValue;
                  Double[] target = new Double[source.length];
                  for(int i = 0; i < source.length; ++i) {
                     target[i] = source[i];
                  }
                  boxed = target;
               }

               entryValue = boxed;
            }
         }

         // A repeated key replaces the earlier value, and the LinkedHashMap keeps the order of
         // first insertion.
         map.put(key, entryValue);
      }

   }

   // Rethrows a checked exception without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so the original exception is rethrown unchanged; the
      // RuntimeException return type lets callers write "throw sneakyThrow(e)".
      throw (T)thrown;
   }
}
