/*
 * Tests the socket protocol without any screen. SocketRequest packs a type and Bundle into a
 * frame: 0x7E 0xFE, a type byte, a two-byte big-endian payload length, the payload, a four-byte
 * verify value and 0x0D. SocketRespon turns reply payloads into entities posted on EventBus, and
 * SocketService's ReadThread cuts frames out of a TCP stream. The test registers itself for every
 * event and collects them in events, and posted filters them by class. listen resets the static
 * search point, scale and order history that parsing reads and changes, so tests do not see each
 * other's state.
 */
package com.belmeza.blademap.network;

import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps.model.LatLng;
import com.belmeza.blademap.App;
import com.belmeza.blademap.activity.LoginActivity;
import com.belmeza.blademap.activity.MainActivity2;
import com.belmeza.blademap.entity.ErrMsgEntity;
import com.belmeza.blademap.entity.LoginResponEntity;
import com.belmeza.blademap.entity.NearbyVehiclesEntity;
import com.belmeza.blademap.entity.NetErr;
import com.belmeza.blademap.entity.RegisterResponseEntity;
import com.belmeza.blademap.entity.VehicleStatusEntity;
import com.belmeza.blademap.entity.VehiclesOrderHistory;
import com.belmeza.blademap.service.SocketService;
import com.belmeza.blademap.utils.GCJ2WGSUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The frames: packing in SocketRequest, parsing in SocketRespon, reassembly in SocketService. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * The list is guarded by its own lock because events can be delivered on the ReadThread as
     * well as the test thread.
     */
    private final List<Object> events = new ArrayList<>();

    /**
     * Subscribing to Object receives every event posted while the test is registered.
     */
    @Subscribe
    public void onEvent(Object event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * The scale starts at 1 because the nearby-car parsing widens it from there; registration
     * comes last so no stale event is collected.
     */
    @Before
    public void listen() {
        MainActivity2.mySearchNearbyLatLng = null;
        MainActivity2.defNearbyVehicleScale = 1;
        App.VehiclesOrderHistoryLists.clear();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Takes the buffer's whole backing array; the length assertions below treat it as exactly one
     * frame.
     */
    private static byte[] pack(int type, Bundle bundle) {
        return SocketRequest.getInstance().getPackedRequestData(type, bundle).array();
    }

    /**
     * Drops the five header bytes (two markers, type, two length bytes) and the five trailer bytes
     * (four verify bytes, 0x0D).
     */
    private static byte[] payload(byte[] frame) {
        return Arrays.copyOfRange(frame, 5, frame.length - 5);
    }

    /**
     * Reads the big-endian int in the four bytes before the final 0x0D.
     */
    private static int verify(byte[] frame) {
        return ByteBuffer.wrap(frame, frame.length - 5, 4).getInt();
    }

    /**
     * Adds the bytes as unsigned values, multiplies by 1319 and then XORs, since * binds tighter
     * than ^. For the payload {1, 2} the sum is 3, giving 3957 XOR 0x52324432. Overflow wraps the
     * same way as in int arithmetic.
     */
    private static int sum1319(byte[] payload) {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xff;
        }
        return sum * 1319 ^ 0x52324432;
    }

    @Test
    public void framesHaveMarkersLengthAndVerifyValue() {
        Bundle login = new Bundle();
        login.putString("USERNAME", "13900000001");
        login.putString("USERPSW", LoginActivity.digest("secret1"));
        byte[] frame = pack(3, login);
        // The length 44 is the 12-byte zero-padded user field plus the 32-character digest,
        // carried in two bytes as 0 and 44.
        assertArrayEquals(new byte[]{0x7E, (byte) 0xFE, 3, 0, 44}, Arrays.copyOf(frame, 5));
        assertEquals(0x0D, frame[frame.length - 1]);
        // A frame is its payload plus 10 bytes of header and trailer, so 44 gives 54.
        assertEquals(44 + 10, frame.length);
        byte[] body = payload(frame);
        assertEquals("13900000001", new String(body, 0, 11, StandardCharsets.US_ASCII));
        // The 11-digit number fills 11 of the field's 12 bytes, so byte 11 is the padding zero.
        assertEquals(0, body[11]);
        assertEquals("E52D98C459819A11775936D8DFBB7929", new String(body, 12, 32, StandardCharsets.US_ASCII));
        assertEquals(sum1319(body), verify(frame));

        // requests other than 1 to 3 carry -1
        assertArrayEquals(new byte[]{0x7E, (byte) 0xFE, 0, 0, 0, -1, -1, -1, -1, 0x0D}, pack(0, null));
        Bundle code = new Bundle();
        code.putString("PhoneNumble", "13900000001");
        byte[] codeFrame = pack(1, code);
        // The code request carries only the 12-byte phone field; its verify value follows the same
        // sum rule.
        assertEquals(12, payload(codeFrame).length);
        assertEquals(sum1319(payload(codeFrame)), verify(codeFrame));
    }

    @Test
    public void fieldsArePaddedWithZeros() {
        Bundle question = new Bundle();
        question.putString("old_ask", "");
        question.putString("new_issue", "我的小学");
        question.putString("new_ask", "红旗");
        byte[] body = payload(pack(12, question));
        // The payload has three 31-byte fields, 3 × 31 = 93, so an empty old_ask is 31 zero bytes.
        assertEquals(93, body.length);
        assertArrayEquals(new byte[31], Arrays.copyOfRange(body, 0, 31));
        // "我的小学" is 4 characters × 3 UTF-8 bytes = 12 bytes at offset 31, followed by padding at
        // 43; the third field starts at 62 and holds the 6-byte "红旗".
        assertEquals("我的小学", new String(body, 31, 12, StandardCharsets.UTF_8));
        assertEquals(0, body[31 + 12]);
        assertEquals("红旗", new String(body, 62, 6, StandardCharsets.UTF_8));

        Bundle fast = new Bundle();
        fast.putStringArrayList("deviceSN", new ArrayList<>(Arrays.asList("SZ1", "SZ0000002")));
        fast.putString("callingMsg", "福中三路");
        body = payload(pack(16, fast));
        // A count byte comes first, then each serial number zero-padded to 9 bytes; "SZ1" is
        // followed by six zeros, so the second number starts at 10 and the message at 1 + 2 × 9 =
        // 19.
        assertEquals(2, body[0]);
        assertArrayEquals("SZ1\0\0\0\0\0\0".getBytes(StandardCharsets.US_ASCII), Arrays.copyOfRange(body, 1, 10));
        assertEquals("SZ0000002", new String(body, 10, 9, StandardCharsets.US_ASCII));
        // The message is not padded and runs to the end of the payload.
        assertEquals("福中三路", new String(body, 19, body.length - 19, StandardCharsets.UTF_8));

        Bundle history = new Bundle();
        history.putString("startTime", "2026-01-01");
        history.putString("endTime", "2026-12-31");
        // The start date gets 00:00:00 and the end date 23:59:59, and the two 19-byte stamps are
        // joined with no separator.
        assertEquals("2026-01-01 00:00:002026-12-31 23:59:59", new String(payload(pack(15, history)), StandardCharsets.US_ASCII));
    }

    @Test
    public void nearbyAndCallCarryWgsPoints() {
        // The request converts the GCJ-02 point to WGS-84, so the expected values come from the
        // same conversion: degrees × 100000 truncated to int, longitude before latitude, then the
        // scale byte.
        HashMap<String, Double> wgs = GCJ2WGSUtil.delta(22.5436, 114.0596);
        Bundle nearby = new Bundle();
        nearby.putParcelable("LatLng", new LatLng(22.5436, 114.0596));
        nearby.putByte("Scale", (byte) 7);
        ByteBuffer body = ByteBuffer.wrap(payload(pack(5, nearby)));
        assertEquals((int) (wgs.get("lon") * 100000), body.getInt());
        assertEquals((int) (wgs.get("lat") * 100000), body.getInt());
        assertEquals(7, body.get());

        Bundle call = new Bundle();
        call.putDouble("startLatitude", 22.5436);
        call.putDouble("startLongitude", 114.0596);
        call.putDouble("endLatitude", 22.5469);
        call.putDouble("endLongitude", 114.0573);
        call.putString("msg", "从A到B");
        // A call carries the start point and then the end point, each as longitude then latitude,
        // converted like the nearby request.
        body = ByteBuffer.wrap(payload(pack(7, call)));
        assertEquals((int) (wgs.get("lon") * 100000), body.getInt());
        assertEquals((int) (wgs.get("lat") * 100000), body.getInt());
        HashMap<String, Double> end = GCJ2WGSUtil.delta(22.5469, 114.0573);
        assertEquals((int) (end.get("lon") * 100000), body.getInt());
        assertEquals((int) (end.get("lat") * 100000), body.getInt());
    }

    /**
     * Runs the main looper first so that posts queued on it are delivered before the list is read.
     */
    private <T> List<T> posted(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        List<T> found = new ArrayList<>();
        synchronized (events) {
            for (Object event : events) {
                if (type.isInstance(event)) {
                    found.add(type.cast(event));
                }
            }
        }
        return found;
    }

    /**
     * A count byte, then 40-byte records: 9-byte plate, 9-byte serial, 12-byte phone, longitude
     * and latitude ints, and a short orientation. "粤B1000" plus a digit is 3 + 6 = 9 UTF-8 bytes,
     * so the plate fills its field exactly.
     */
    private static byte[] vehicles(int count) {
        ByteBuffer b = ByteBuffer.allocate(1 + count * 40);
        b.put((byte) count);
        for (int i = 0; i < count; i++) {
            b.put(Arrays.copyOf(("粤B1000" + i).getBytes(StandardCharsets.UTF_8), 9))
                    .put(Arrays.copyOf(("SZ000000" + i).getBytes(StandardCharsets.US_ASCII), 9))
                    .put(Arrays.copyOf("13800000001".getBytes(StandardCharsets.US_ASCII), 12))
                    .putInt(11405000 + i).putInt(2254000 + i).putShort((short) (i * 10));
        }
        return b.array();
    }

    @Test
    public void fewerThanSixCarsWidenTheScaleUntilTwenty() {
        // Two cars at scale 1 are fewer than six, so the scale moves to 2 and no list is posted.
        SocketRespon.getInstance().UnpackResponedData(5, vehicles(2));
        assertEquals(2, MainActivity2.defNearbyVehicleScale);
        assertTrue(posted(NearbyVehiclesEntity.class).isEmpty());

        // At scale 20 the widening stops, so two cars are posted as well as six, giving two posts.
        MainActivity2.defNearbyVehicleScale = 20;
        SocketRespon.getInstance().UnpackResponedData(5, vehicles(2));
        SocketRespon.getInstance().UnpackResponedData(5, vehicles(6));
        List<NearbyVehiclesEntity> lists = posted(NearbyVehiclesEntity.class);
        assertEquals(2, lists.size());
        NearbyVehiclesEntity car = lists.get(1).getNearbyVehiclesEntities().get(5);
        assertEquals("粤B10005", car.getCarNumber());
        assertEquals("SZ0000005", car.getSN());
        assertEquals("13800000001", car.getTelPhone());
        // The numbers come back as sent: longitude 11405000 + 5 and orientation 5 × 10 = 50.
        assertEquals(11405005, car.getLongitude());
        assertEquals(2254005, car.getLatitude());
        assertEquals(50, car.getOrientation());
        // App's list holds the latest reply, the six cars.
        assertEquals(6, App.nearbyVehiclesEntities.size());
    }

    /**
     * A case byte and a count byte, then 44-byte records: a 9-byte plate, a 19-byte time and four
     * ints for the start and end longitude and latitude.
     */
    private static byte[] orders(int caseCount, String... times) {
        ByteBuffer b = ByteBuffer.allocate(2 + times.length * 44);
        b.put((byte) caseCount).put((byte) times.length);
        for (String time : times) {
            b.put(Arrays.copyOf("粤B10001".getBytes(StandardCharsets.UTF_8), 9)).put(time.getBytes(StandardCharsets.US_ASCII))
                    .putInt(11405000).putInt(2254000).putInt(11406000).putInt(2255000);
        }
        return b.array();
    }

    @Test
    public void historyPacketZeroClearsLaterPacketsAppend() {
        // Case 0 clears the history and any other value appends, so the posts hold 2, then 2 + 1 =
        // 3, then 1 after the second clear; each post keeps the size it had when posted.
        SocketRespon.getInstance().UnpackResponedData(15, orders(0, "2026-12-01 08:00:00", "2026-12-02 09:00:00"));
        SocketRespon.getInstance().UnpackResponedData(15, orders(1, "2026-12-03 10:00:00"));
        SocketRespon.getInstance().UnpackResponedData(15, orders(0, "2026-12-04 11:00:00"));
        List<VehiclesOrderHistory> posts = posted(VehiclesOrderHistory.class);
        assertEquals(3, posts.size());
        assertEquals(2, posts.get(0).getLists().size());
        assertEquals(3, posts.get(1).getLists().size());
        assertEquals("2026-12-03 10:00:00", posts.get(1).getLists().get(2).getOrderTime());
        assertEquals(1, posts.get(2).getLists().size());
        VehiclesOrderHistory order = posts.get(2).getLists().get(0);
        assertEquals("粤B10001", order.getVehicleNumber());
        // 2254000 is read as 22.54°; the GCJ-02 start shifts 114.05 east by about 0.005, hence
        // above 114.05.
        assertEquals(22.54, order.getLatitudeStart(), 0.01);
        assertTrue("shown in GCJ-02", order.getGDLatLngStart().longitude > 114.05);
    }

    @Test
    public void repliesBecomeTheirEntities() {
        // A first byte of 0 means a code follows, here "aB3d"; 1 means the number is already
        // registered.
        SocketRespon.getInstance().UnpackResponedData(1, new byte[]{0, 'a', 'B', '3', 'd'});
        SocketRespon.getInstance().UnpackResponedData(1, new byte[]{1});
        List<RegisterResponseEntity> codes = posted(RegisterResponseEntity.class);
        assertEquals("aB3d", codes.get(0).getCode());
        assertEquals("已经注册", codes.get(1).getDescribe());

        // Login reply 1 carries the unknown-user message, and code 2 is kept as the entity's code.
        SocketRespon.getInstance().UnpackResponedData(3, new byte[]{1});
        SocketRespon.getInstance().UnpackResponedData(3, new byte[]{2});
        List<LoginResponEntity> logins = posted(LoginResponEntity.class);
        assertEquals("用户名不存在", logins.get(0).getMsg_info());
        assertEquals(2, logins.get(1).getMsg_code());

        SocketRespon.getInstance().UnpackResponedData(10, new byte[]{8});
        assertEquals("周围没有车", posted(ErrMsgEntity.class).get(0).getErrMsg());
        SocketRespon.getInstance().UnpackResponedData(9, new byte[]{2});
        assertEquals("上车", posted(VehicleStatusEntity.class).get(0).getMsg());

        // a reply too short for its layout is reported, not thrown
        SocketRespon.getInstance().UnpackResponedData(6, new byte[3]);
        assertEquals("数据解析错误,请重试！", posted(NetErr.class).get(0).getErr_msg());
    }

    /**
     * Builds a frame by hand with the verify value -1, which the reader must accept, since the
     * test expects every frame to be posted.
     */
    private static byte[] frame(int type, byte[] payload) {
        ByteBuffer b = ByteBuffer.allocate(payload.length + 10);
        b.put((byte) 0x7E).put((byte) 0xFE).put((byte) type).putShort((short) payload.length).put(payload).putInt(-1).put((byte) 0x0D);
        return b.array();
    }

    private static byte[] join(byte[]... parts) {
        ByteBuffer b = ByteBuffer.allocate(Arrays.stream(parts).mapToInt(p -> p.length).sum());
        for (byte[] p : parts) {
            b.put(p);
        }
        return b.array();
    }

    @Test
    public void splitAndJoinedFramesAreReassembled() throws Exception {
        // Each status frame is 1 + 10 = 11 bytes, and each 12-byte text frame is 22 bytes, so the
        // stream is 132 bytes long.
        byte[] a = frame(9, new byte[]{1});
        byte[] b = frame(9, new byte[]{2});
        byte[] c = frame(9, new byte[]{3});
        byte[] d = frame(11, "我的小学".getBytes(StandardCharsets.UTF_8));
        byte[] e = frame(9, new byte[]{3});
        byte[] f = frame(9, new byte[]{2});
        byte[] g = frame(11, "我的中学".getBytes(StandardCharsets.UTF_8));
        byte[] h = frame(11, "我的大学".getBytes(StandardCharsets.UTF_8));
        byte[] i = frame(9, new byte[]{1});
        byte[] stream = join(a, b, c, d, e, f, g, h, i);
        // joined (a+b), split inside a header (c: 3 bytes, rest), split across frames (rest of d + start of e),
        // then the rest of a frame with a whole longer frame (f, g) and with a whole shorter one (h, i), nothing after
        int ae = a.length + b.length + c.length + d.length + e.length;
        // The cuts fall at 22, 25, 45, 59, 66, 73, 99, 111 and 132. That makes chunks of a+b, 3
        // bytes of c's header, the rest of c with 12 bytes of d, the rest of d with 4 bytes of e,
        // the rest of e, 7 bytes of f, the rest of f with all of g, 12 bytes of h, and the rest of
        // h with all of i.
        int[] cuts = {a.length + b.length, a.length + b.length + 3, a.length + b.length + c.length + 12,
                a.length + b.length + c.length + d.length + 4, ae, ae + 7, ae + f.length + g.length,
                ae + f.length + g.length + 12, stream.length};
        // The service is built directly rather than bound, and destroySocket in the finally block
        // stops it even when an assertion fails.
        SocketService service = new SocketService();
        // A loopback pair: the reader gets the client end, and the test writes the stream through
        // the accepted peer.
        try (ServerSocket server = new ServerSocket(0); Socket client = new Socket("127.0.0.1", server.getLocalPort());
             Socket peer = server.accept()) {
            service.new ReadThread(client).start();
            OutputStream out = peer.getOutputStream();
            int from = 0;
            for (int cut : cuts) {
                out.write(Arrays.copyOfRange(stream, from, cut));
                out.flush();
                from = cut;
                // The 200 ms pause lets the reader take each chunk on its own, so the splits are
                // seen as they were written.
                Thread.sleep(200);
            }
            List<VehicleStatusEntity> statuses = posted(VehicleStatusEntity.class);
            List<String> codes = new ArrayList<>();
            for (VehicleStatusEntity s : statuses) {
                codes.add(String.valueOf(s.getCode()));
            }
            // The statuses must come out in stream order, once each, however the frames were
            // split.
            assertEquals("[1, 2, 3, 3, 2, 1]", codes.toString());
            List<String> issues = new ArrayList<>();
            for (com.belmeza.blademap.entity.PasswordProtectAskEntity ask : posted(com.belmeza.blademap.entity.PasswordProtectAskEntity.class)) {
                issues.add(ask.getIssue());
            }
            assertEquals("[我的小学, 我的中学, 我的大学]", issues.toString());
        } finally {
            service.destroySocket();
        }
    }
}
