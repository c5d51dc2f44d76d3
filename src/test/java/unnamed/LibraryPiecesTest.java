/*
 * Calls standalone helpers directly: UPC-E and two-digit extension barcode decoders, codeword
 * block splitting, a protobuf-style message, numeric comparators, null checks, a retry timer and a
 * scan mode. The Enclosed runner runs the Plain group without Android and the OnAndroid group
 * under Robolectric. OnAndroid covers binder stub and proxy calls, a file-descriptor receiver, a
 * dependency factory and thread priority. Barcode rows are built by row(), which turns run lengths
 * into a BitArray starting white, while concat() joins pattern arrays into one run list.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitArray;
import com.google.zxing.oned.UPCEWriter;

import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The public calls of the library-like pieces in unnamed/ that nothing in the app uses.
 */
@RunWith(Enclosed.class)
public class LibraryPiecesTest {

    /** A row of bars: runs of alternating colour, the first one white (a quiet zone). */
    static BitArray row(int... runs) {
        // The total width is the sum of the runs; for example, row(2, 1, 3) is 6 bits with only
        // bit 2 black.
        int size = 0;
        for (int r : runs) {
            size += r;
        }
        BitArray row = new BitArray(size);
        int x = 0;
        boolean black = false;
        for (int r : runs) {
            // Only black runs set bits, since a new BitArray starts all white.
            if (black) {
                row.setRange(x, x + r);
            }
            x += r;
            black = !black;
        }
        return row;
    }

    /**
     * Flattens the arrays in the order given, so guard, digit and quiet-zone runs can be written
     * as separate pieces.
     */
    static int[] concat(int[]... parts) {
        List<Integer> all = new ArrayList<>();
        for (int[] p : parts) {
            for (int v : p) {
                all.add(v);
            }
        }
        int[] out = new int[all.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = all.get(i);
        }
        return out;
    }

    /** Pieces that need no Android. */
    public static class Plain {

        @Test
        public void upcERowDecodesToItsDigits() throws Exception {
            // The writer returns the whole symbol, guards included, as one boolean per module.
            boolean[] code = new UPCEWriter().encode("01234565");
            // Nine white modules on each side form quiet zones; the start guard then spans bits 9
            // to 11, which is the {9, 12} range passed to decodeMiddle.
            BitArray row = new BitArray(9 + code.length + 9);
            for (int i = 0; i < code.length; i++) {
                if (code[i]) {
                    row.set(9 + i);
                }
            }
            UpcEReader reader = new UpcEReader();
            StringBuilder digits = new StringBuilder();
            // decodeMiddle appends the digits and returns where the six digits end, which is where
            // decodeEnd looks for the end guard.
            int end = reader.decodeMiddle(row, new int[]{9, 12}, digits);

            assertEquals("01234565", digits.toString());
            // The UPC-E end guard is 6 modules wide, so it runs from end to end + 6.
            assertArrayEquals(new int[]{end, end + 6}, reader.decodeEnd(row, end));
            assertTrue(reader.checkChecksum(digits.toString()));
            // Changing only the last digit breaks the check digit.
            assertFalse(reader.checkChecksum("01234564"));
            // The six middle digits 123456 end in 6, so the expansion keeps 12345, adds four zeros
            // and then the 6: number system 0, 12345, 00006, check 5.
            assertEquals("012345000065", UpcEReader.convertToUpcA("01234565"));
            assertEquals(BarcodeFormat.UPC_E, reader.getBarcodeFormat());
        }

        @Test
        public void badUpcERowIsRefused() {
            // Six L-coded digits: no UPC-E parity pattern is all L.
            int[][] l = OneDReader.L_AND_G_PATTERNS;
            // Nine white modules, the 1-1-1 start guard, L patterns for digits 1 to 6, the six-run
            // end guard and nine white modules.
            BitArray allL = row(concat(new int[]{9, 1, 1, 1}, l[1], l[2], l[3], l[4], l[5], l[6],
                    new int[]{1, 1, 1, 1, 1, 1, 9}));
            assertThrows(NotFoundException.class,
                    () -> new UpcEReader().decodeMiddle(allL, new int[]{9, 12}, new StringBuilder()));
            // An all-white row has no bars to match and is refused the same way.
            BitArray blank = new BitArray(80);
            assertThrows(NotFoundException.class,
                    () -> new UpcEReader().decodeMiddle(blank, new int[]{9, 12}, new StringBuilder()));
        }

        @Test
        public void twoDigitExtensionDecodesWithIssueNumber() throws Exception {
            int[][] lg = OneDReader.L_AND_G_PATTERNS;
            // quiet zone, start guard 1011, "1" and "2" both L-coded (12 % 4 == 0), separator 01
            BitArray good = row(concat(new int[]{10, 1, 1, 2}, lg[1], new int[]{1, 1}, lg[2], new int[]{10}));
            // Row number 5 becomes the y of the result points, and {10, 14} is the start guard's
            // span.
            Result result = new ExtensionDecoder().decodeRow(5, good, new int[]{10, 14});

            assertEquals("12", result.getText());
            assertEquals(BarcodeFormat.UPC_EAN_EXTENSION, result.getBarcodeFormat());
            // The issue number is the two digits read as an int.
            assertEquals(12, result.getResultMetadata().get(ResultMetadataType.ISSUE_NUMBER));
            List<ResultPoint> seen = new ArrayList<>();
            // Listener works as a functional interface here: each result point is handed to it in
            // order.
            Listener listener = seen::add;
            for (ResultPoint p : result.getResultPoints()) {
                listener.onResult(p);
            }
            // Both points lie on row 5. The first x is the middle of the start guard, (10 + 14) /
            // 2 = 12; the second is the end of the second digit, 10 + 4 + 7 + 2 + 7 = 30.
            assertEquals(new ResultPoint(12f, 5f), seen.get(0));
            assertEquals(new ResultPoint(10 + 4 + 7 + 2 + 7, 5f), seen.get(1));

            // First digit G-coded: parity 2 does not match 12 % 4.
            BitArray bad = row(concat(new int[]{10, 1, 1, 2}, lg[11], new int[]{1, 1}, lg[2], new int[]{10}));
            assertThrows(NotFoundException.class, () -> new ExtensionDecoder().decodeRow(5, bad, new int[]{10, 14}));
            // Text that is not two digits long gives no metadata; "07" gives issue number 7,
            // dropping the leading zero.
            assertNull(ExtensionDecoder.buildMetadata("123"));
            assertEquals(7, ExtensionDecoder.buildMetadata("07").get(ResultMetadataType.ISSUE_NUMBER));
        }

        @Test
        public void blockSplitterDealsCodewordsRoundRobin() {
            // Ten codewords are dealt over the two blocks: byte i goes to block i % 2, so block 0
            // gets the even values and block 1 the odd ones.
            VersionInfo version = new VersionInfo(1,
                    new VersionInfo.BlockTable(2, new VersionInfo.BlockGroup(2, 3)));
            BlockSplitter[] blocks = BlockSplitter.split(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, version);

            assertEquals(2, blocks.length);
            assertArrayEquals(new byte[]{0, 2, 4, 6, 8}, blocks[0].getData());
            assertArrayEquals(new byte[]{1, 3, 5, 7, 9}, blocks[1].getData());
            assertEquals(3, blocks[0].getWidth());
            // An 11-byte input is refused for this version with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class,
                    () -> BlockSplitter.split(new byte[11], version));
        }

        @Test
        public void constantSegmentKeepsValueAndAppends3103() {
            ConstantSegment segment = new ConstantSegment(new BitArray(8));
            StringBuilder sb = new StringBuilder("01");
            // appendMarker adds "(3103)" after the existing text; the 4 passed in does not show in
            // the output.
            segment.appendMarker(sb, 4);
            assertEquals("01(3103)", sb.toString());
            // passthrough hands back its argument unchanged.
            assertEquals(42, segment.passthrough(42));
        }

        @Test
        public void celebrationMessageRoundTripsThroughBytes() throws Exception {
            CelebrationMessage message = CelebrationMessage.newBuilder()
                    .setTimestamp(1500000000000L).setCount(7).build();
            byte[] bytes = message.toByteArray();
            assertEquals(message.getSerializedSize(), bytes.length);
            // These are protobuf varint tags: 0x08 is field 1 (1 << 3 | 0) and 0x10 is field 2 (2
            // << 3 | 0). Count 7 fits one varint byte, so it is the last byte.
            assertEquals(0x08, bytes[0]);
            assertEquals(0x10, bytes[bytes.length - 2]);
            assertEquals(7, bytes[bytes.length - 1]);

            CelebrationMessage back = CelebrationMessage.parser().parseFrom(bytes);
            assertEquals(1500000000000L, back.getTimestamp());
            assertEquals(7, back.getCount());
            // Fields at their default values are not written, so the default message serializes to
            // zero bytes, and empty input parses back to count 0.
            assertEquals(0, CelebrationMessage.getDefaultInstance().toByteArray().length);
            assertEquals(0, CelebrationMessage.parser().parseFrom(new byte[0]).getCount());
        }

        @Test
        public void numericComparatorOrdersAsCommented() {
            // NaN compares below 1.0 in either argument order and equal to another NaN.
            assertEquals(-1, NumericComparator.compareDouble(Double.NaN, 1.0));
            assertEquals(1, NumericComparator.compareDouble(1.0, Double.NaN));
            assertEquals(0, NumericComparator.compareDouble(Double.NaN, Double.NaN));
            assertEquals(-1, NumericComparator.compareDouble(1.0, 2.0));
            // Mixed comparisons keep the fraction: 2.5 > 2, 1.5 < 2 and 2.0 == 2.
            assertEquals(1, NumericComparator.compareDoubleLong(2.5, 2));
            assertEquals(-1, NumericComparator.compareDoubleLong(1.5, 2));
            assertEquals(0, NumericComparator.compareDoubleLong(2.0, 2));
            // NaN stays below even Long.MIN_VALUE, and ±1e19 lie outside the long range (about
            // ±9.22e18), so they compare beyond MAX and MIN.
            assertEquals(-1, NumericComparator.compareDoubleLong(Double.NaN, Long.MIN_VALUE));
            assertEquals(1, NumericComparator.compareDoubleLong(1e19, Long.MAX_VALUE));
            assertEquals(-1, NumericComparator.compareDoubleLong(-1e19, Long.MIN_VALUE));
            // Long.MIN_VALUE against 0 must give -1, a case where subtracting the two would
            // overflow.
            assertEquals(-1, NumericComparator.compareLong(Long.MIN_VALUE, 0));
            assertEquals(0, NumericComparator.compareLong(5, 5));
        }

        @Test
        public void nullChecksNameTheIndex() {
            assertEquals("a", NullChecks.requireNonNullAt("a", 0));
            // The message names the index: the one passed in, or for requireNonNullAll the
            // position of the first null argument, 1 here.
            assertEquals("at index 3",
                    assertThrows(NullPointerException.class, () -> NullChecks.requireNonNullAt(null, 3)).getMessage());
            assertEquals("at index 1",
                    assertThrows(NullPointerException.class, () -> NullChecks.requireNonNullAll("a", null)).getMessage());
            Object[] partly = {"a", "b", null};
            // Only the first 2 elements are checked, so the trailing null passes and the same
            // array comes back.
            assertSame(partly, NullChecks.requireNonNullElements(partly, 2));
            // A count past the array's length reads out of bounds.
            assertThrows(ArrayIndexOutOfBoundsException.class, () -> NullChecks.requireNonNullElements(new Object[]{"a"}, 2));
            // copyArray returns an array of the requested length 3 whose component type stays
            // String.
            String[] copy = NullChecks.copyArray(new String[]{"x"}, 3);
            assertEquals(3, copy.length);
            assertEquals(String.class, copy.getClass().getComponentType());
        }

        @Test
        public void nullGuardsThrowAsCommented() {
            assertEquals("v", NullGuards.checkNotNull("v"));
            assertThrows(NullPointerException.class, () -> NullGuards.checkNotNull(null));
            assertEquals("why",
                    assertThrows(NullPointerException.class, () -> NullGuards.checkNotNullWithMessage(null, "why")).getMessage());
            // The message is the class's full name followed by " must be set"; a non-null value
            // passes without throwing.
            assertEquals("java.lang.String must be set",
                    assertThrows(IllegalStateException.class, () -> NullGuards.checkFieldSet(null, String.class)).getMessage());
            NullGuards.checkFieldSet("set", String.class);
        }

        @Test
        public void retryTimerWaitsTheDelayInNanoseconds() {
            // The delay in milliseconds is 250 × (retries + 1): 250 ms with no retries, 500 ms
            // after one.
            BackoffDelay delay = retries -> 250L * (retries + 1);
            RetryTimer timer = new RetryTimer(new BackoffState(0, delay));
            // Times are in nanoseconds: 250 ms is 250,000,000 ns, so one nanosecond earlier is not
            // yet due.
            assertFalse(timer.isRetryDue(249_999_999L));
            assertTrue(timer.isRetryDue(250_000_000L));

            // After an attempt at 1 s the delay becomes 500 ms, so the retry falls due at 1.5 s.
            timer.recordAttempt(1_000_000_000L);
            assertFalse(timer.isRetryDue(1_499_999_999L));
            assertTrue(timer.isRetryDue(1_500_000_000L));

            // After reset, 250 ms from time zero is due again, as before the first attempt.
            timer.reset();
            assertTrue(timer.isRetryDue(250_000_000L));
            // A null state is refused at construction with NullPointerException.
            assertThrows(NullPointerException.class, () -> new RetryTimer(null));
        }

        @Test
        public void scanModeFromCode() {
            ScanMode three = ScanMode.forCode(3);
            assertEquals(3, three.getCount());
            assertTrue(three.isValid());
            // Code 0 gives a mode that reports itself invalid.
            assertFalse(ScanMode.forCode(0).isValid());
            assertEquals(2, ScanMode.builderFor(2).build().getCount());
        }
    }

    /** Pieces that need Android: binders, bundles, thread priority, a context. */
    @RunWith(RobolectricTestRunner.class)
    public static class OnAndroid {
        /**
         * The interface token that callers write into each request and the stub enforces; both
         * sides must use the same string.
         */
        static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

        /** Doubles the int it is sent; code 2 is a call with no result, code 3 fails remotely. */
        static class DoublingStub extends AdvertisingIdServiceStub {
            /**
             * Counts calls made with code 2, which send no result back.
             */
            final AtomicInteger voidCalls = new AtomicInteger();

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface(DESCRIPTOR);
                if (code == 3) {
                    reply.writeException(new IllegalStateException("refused"));
                    return true;
                }
                int value = data.readInt();
                reply.writeNoException();
                if (code == 2) {
                    voidCalls.incrementAndGet();
                } else {
                    reply.writeInt(value * 2);
                }
                return true;
            }
        }

        @Test
        public void binderStubAnswersThroughItsProxy() throws Exception {
            DoublingStub stub = new DoublingStub();
            // The stub has no local interface attached, so asInterface wraps it in a proxy, whose
            // asBinder gives back the same stub.
            AdvertisingIdService service = AdvertisingIdServiceStub.asInterface(stub);
            assertTrue(service instanceof AdvertisingIdProxy);
            assertSame(stub, service.asBinder());

            RemoteInterfaceProxy proxy = (RemoteInterfaceProxy) service;
            Parcel request = proxy.newRequestParcel();
            request.writeInt(21);
            // readInt right away gives 21 × 2 = 42, so the reply comes back already past its
            // exception header.
            Parcel reply = proxy.transactForResult(1, request);
            assertEquals(42, reply.readInt());
            // The caller owns the returned reply parcel and recycles it.
            reply.recycle();

            // A RemoteInterfaceStub built around the same binder works as a second caller.
            RemoteInterfaceStub voidCaller = new RemoteInterfaceStub(stub, DESCRIPTOR);
            Parcel call = voidCaller.newRequestParcel();
            call.writeInt(1);
            voidCaller.transactVoid(2, call);
            assertEquals(1, stub.voidCalls.get());
            // The exception written by code 3 is raised on the calling side as
            // IllegalStateException with its message.
            assertEquals("refused", assertThrows(IllegalStateException.class,
                    () -> voidCaller.transactForResult(3, voidCaller.newRequestParcel())).getMessage());

            // A null binder gives a null interface.
            assertNull(AdvertisingIdServiceStub.asInterface(null));
            DoublingStub local = new DoublingStub();
            // Once the stub attaches itself under the descriptor, asInterface returns it directly
            // with no proxy.
            local.attachInterface(local, DESCRIPTOR);
            assertSame(local, AdvertisingIdServiceStub.asInterface(local));
            IBinder binder = stub;
            // BinderWrapper hands back the binder it wraps.
            assertSame(binder, new BinderWrapper(binder, "name").asBinder());
        }

        @Test
        public void chunkFileReceiverPassesTheDescriptor() throws Exception {
            List<ParcelFileDescriptor> got = new ArrayList<>();
            // The callback collects whatever descriptor each bundle carries.
            ChunkFileReceiver receiver = new ChunkFileReceiver(null, (ChunkCallback<ParcelFileDescriptor>) got::add);
            File file = File.createTempFile("chunk", ".bin");
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            Bundle data = new Bundle();
            data.putParcelable("chunk_file_descriptor", pfd);

            receiver.onBundleReceived(data, new Bundle());
            // A bundle without the "chunk_file_descriptor" key still calls back, with null.
            receiver.onBundleReceived(new Bundle(), new Bundle());
            assertSame(pfd, got.get(0));
            assertNull(got.get(1));
            pfd.close();
        }

        @Test
        public void dependencyFactoryBuildsASessionManager() {
            Context context = RuntimeEnvironment.getApplication();
            PreferenceStore store = new PreferenceStore();
            // The factory builds the SessionManager from both suppliers and keeps the exact
            // context and store instances.
            SessionManager manager = (SessionManager) new DependencyFactory(new ContextSupplier(context), () -> store).get();
            assertSame(context, manager.context);
            assertSame(store, manager.preferences);
        }

        @Test
        public void priorityRunnableWorksAtBackgroundPriority() throws Exception {
            // MIN_VALUE marks that doWork never ran.
            int[] priority = {Integer.MIN_VALUE};
            // doWork runs on the new thread; the assert shows it already runs at background
            // priority.
            Thread thread = new Thread(new PriorityRunnable() {
                @Override
                public void doWork() {
                    priority[0] = Process.getThreadPriority(Process.myTid());
                }
            });
            thread.start();
            // join waits for the thread to finish and makes its write to priority visible here.
            thread.join();
            assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority[0]);
        }
    }
}
