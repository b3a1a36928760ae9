/*
 * Drives one page session under Robolectric, with every module and view sharing a single
 * UniSDKInstance built on one Activity, and plays the host by handing permission and activity
 * results to the modules by hand. The helpers serve playThePage: printer and show turn callbacks
 * into console lines, microphoneFrom installs the WAV before the tuner starts, and module wires a
 * module to the instance. run and savePng let a screen lay out before it is drawn into target.
 */
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bralatro.plugin.common.FileOperationModule;
import com.bralatro.plugin.common.PermissionModule;
import com.bralatro.plugin.common.SystemSwitchModule;
import com.bralatro.plugin.common.pojo.UnzipOption;
import com.bralatro.plugin.common.pojo.UnzipResult;
import com.bralatro.plugin.tuner.fft.FFTTunerModule;
import com.bralatro.plugin.tuner.fft.TunerView;
import com.bralatro.uniplugin.testview.TestModule;
import com.bralatro.uniplugin.testview.TestView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import net.lingala.zip4j.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the uni-app host and one page: makes the modules and components, hands in callbacks that
 * print what they get, feeds the microphone from a WAV file and saves each component's screen.
 * Run it with `mvn test -Pexample` (see README). It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
public class PluginExample {

    /**
     * Each call makes a fresh callback that prefixes its output with name; invokeAndKeepAlive
     * forwards to invoke, so repeated deliveries print exactly like one-shot ones.
     */
    static UniJSCallback printer(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + " -> " + show(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /**
     * UnzipResult is spelled out field by field because its file list is an array; anything else,
     * null included, goes through String.valueOf, so a null value prints as the text null.
     */
    static String show(Object data) {
        if (data instanceof UnzipResult) {
            UnzipResult r = (UnzipResult) data;
            return "{success=" + r.isSuccess() + ", msg=" + r.getMsg() + ", fileList=" + Arrays.toString(r.getFileList()) + "}";
        }
        return String.valueOf(data);
    }

    /** The microphone hears the WAV's samples, over and over. */
    static void microphoneFrom(File wav) throws Exception {
        // Little-endian because WAV stores PCM samples that way; the code expects a 44-byte header
        // followed directly by 16-bit samples.
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Two bytes per sample after the header: 88244 bytes give 44100 samples, and an odd
        // trailing byte is dropped by the division; a file of 42 bytes or fewer makes the length
        // negative and the allocation throws.
        float[] samples = new float[(bytes.capacity() - 44) / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = bytes.getShort(44 + 2 * i) / 32768f;
        }
        // A one-element array, because the anonymous source cannot reassign a captured local; it
        // keeps the read position across calls.
        int[] position = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInFloatArray(float[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // The modulo loops the recording: with 44100 samples, position 44100 reads
                    // sample 0 again. An empty sample array makes this modulo divide by zero.
                    data[offset + i] = samples[position[0]++ % samples.length];
                }
                return size;
            }
        });
    }

    /**
     * Sets the public instance field directly and hands back the same module, so a module is built
     * and wired in one expression; every module here gets the same instance.
     */
    static <T extends UniModule> T module(T module, UniSDKInstance instance) {
        module.mUniSDKInstance = instance;
        return module;
    }

    /**
     * Runs for roughly the given wall time in 50 ms steps: idleFor moves the main looper's clock
     * and runs what falls due, while the sleep gives other threads real time to post work; the
     * last step can overshoot the end by up to one step.
     */
    static void run(Duration time) throws InterruptedException {
        long end = System.currentTimeMillis() + time.toMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * The view must already be laid out: a zero width or height makes createBitmap throw, which is
     * why each screen is set as content and run before it is saved.
     */
    static void savePng(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    @Test
    public void playThePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(activity);
        instance.setGlobalEventListener((event, params) -> System.out.println("global event " + event + " " + params));
        // Every media source reports a 500 ms duration with no preparation delay, so players the
        // modules create can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        microphoneFrom(new File(System.getProperty("example.wav", "examples/guitar_a2.wav")));

        // modules
        FileOperationModule files = module(new FileOperationModule(), instance);
        // A throwaway directory holds hello.txt, its archive and the unzip output, and deleteDir
        // removes all of it at the end of this block.
        File work = Files.createTempDirectory("example").toFile();
        File text = new File(work, "hello.txt");
        Files.write(text.toPath(), "hello".getBytes());
        File zip = new File(work, "hello.zip");
        new ZipFile(zip).addFile(text);
        UnzipOption option = new UnzipOption();
        option.setZipPath(zip.getPath());
        option.setOutput(new File(work, "out").getPath());
        files.unzip(option, printer("unzip"));
        System.out.println("deleteDir -> " + files.deleteDir(work.getPath()));

        PermissionModule permissions = module(new PermissionModule(), instance);
        System.out.println("checkPermission -> " + permissions.checkPermission(Manifest.permission.RECORD_AUDIO));
        permissions.requestPermission(Manifest.permission.RECORD_AUDIO, printer("requestPermission"));
        // the host: the user grants, and the answer goes to the modules
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer permission requests, so the request code comes from the
        // shadow's last request, letting the module match the answer to its own request; the grant
        // is set first so later checks agree with it.
        permissions.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        permissions.gotoAppPermissionSetting();
        System.out.println("started " + shadowOf(activity).getNextStartedActivity());

        SystemSwitchModule switches = module(new SystemSwitchModule(), instance);
        System.out.println("bluetoothAdapterIsEnabled -> " + switches.bluetoothAdapterIsEnabled());
        switches.enableBluetoothAdapter(printer("enableBluetoothAdapter"));
        // Null when no activity was started for a result, as when Bluetooth is already on and the
        // module answers at once.
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        if (enable != null) {
            // the host: the user turns Bluetooth on, and the result goes to the modules
            System.out.println("started for result " + enable.intent);
            switches.onActivityResult(enable.requestCode, Activity.RESULT_OK, null);
        }
        switches.gotoOpenLocationService();
        System.out.println("started " + shadowOf(activity).getNextStartedActivity());
        System.out.println("locationServiceIsEnable -> " + switches.locationServiceIsEnable());
        module(new TestModule(), instance).test();

        FFTTunerModule tuner = module(new FFTTunerModule(), instance);
        tuner.initTunner();
        tuner.configPitch(Arrays.asList("E2", "A2", "D3", "G3", "B3", "E4"));
        // Type 0 with an empty note; the tuner tests use type 1 with a note name to pin one
        // target.
        tuner.configType(0, "");
        tuner.start(printer("FFTTunerModule.start"));
        Thread.sleep(1500);
        tuner.stop();
        tuner.release();
        // Configuration still works after release; the module tests expect degrees 0 to 4 for
        // these five notes read from C.
        tuner.configPitch(Arrays.asList("C4", "D4", "E4", "G4", "A4"));
        System.out.println("fiveToneToShowName -> " + tuner.fiveToneToShowName("C"));

        // the tuner screen
        TunerView tunerView = new TunerView(instance, null, null);
        // Becoming the activity's content attaches the host view, so it is measured and laid out
        // before savePng draws it.
        activity.setContentView(tunerView.getHostView());
        tunerView.uniToNativeEventBlock(printer("TunerView event"));
        Map<String, Object> config = new HashMap<>();
        config.put("type", System.getProperty("example.type", "0"));
        config.put("data", Arrays.asList("E2", "A2", "D3", "G3", "B3", "E4"));
        tunerView.UNI_TO_NATIVE_RefreshData(config);
        tunerView.tunerInitialization();
        run(Duration.ofSeconds(2));
        savePng(tunerView.getHostView(), "tuner-view.png");
        tunerView.destroy();

        // the chord screen
        TestView chordView = new TestView(instance, null, null);
        activity.setContentView(chordView.getHostView());
        chordView.uniToNativeEventBlock(printer("TestView event"));
        Map<String, Object> chords = new HashMap<>();
        // split takes a regex, so the bar is escaped; each piece between bars becomes one chord
        // definition, and the default holds a single one.
        chords.put("data", Arrays.asList(System.getProperty("example.chords",
                "{define: C frets x 3 2 0 1 0 fingers 0 3 2 0 1 0}").split("\\|")));
        chordView.UNI_TO_NATIVE_SendChordData(chords);
        run(Duration.ofSeconds(2));
        savePng(chordView.getHostView(), "chord-view.png");
        chordView.destroy();
    }
}
