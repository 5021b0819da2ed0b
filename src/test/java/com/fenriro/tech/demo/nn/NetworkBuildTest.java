/*
 * Builds the neural networks against the FakeGl GLES shadows from weight files written into a
 * temporary folder, then reads the built layers through reflection to check them. setUp points
 * FileUtilsNN's resource path at that folder and mutes System.err; tearDown puts back the stream,
 * the debug flag and the vendor, because these are static and would carry into the next test.
 * weights() writes a file of halves, and field() and stages() reach the private layer list of
 * Network and each Operation's stage. The tests then compare layer kinds, tensor offsets,
 * convolution settings and work-group sizes with what the builders and the GL limits give.
 */
package com.fenriro.tech.demo.nn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLES31;

import com.fenriro.utils.ComputeUtils;
import com.fenriro.utils.FileUtilsNN;

import compute.NeuralModelBase;
import compute.ProgramConfig;

import gpu.FakeGl;
import gpu.compute.BufferRangeOperand;
import gpu.compute.ComputeSize;
import gpu.compute.ComputeStage;
import gpu.compute.Operand;
import gpu.compute.Operation;

import nn.Network;
import nn.layers.ConvolutionOp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeGl.Gles20.class, FakeGl.Gles30.class})
public class NetworkBuildTest {
    // JUnit makes a fresh root for each test and deletes it afterwards; setUp makes that root the
    // base path for every weight file lookup.
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Holds the real System.err so tearDown can restore it; without that, every later test in the
    // run would print nothing to standard error.
    private PrintStream err;
    // Counts the files buildAndRun writes so each gets its own name, since TemporaryFolder.newFile
    // throws if a file of that name already exists.
    private int files;

    @Before
    public void setUp() {
        // Weight files are passed by bare name and resolve under this folder.
        FileUtilsNN.setResourcesBasePath(folder.getRoot().getPath());
        // Every test starts on the ARM path; only the vendor loop below switches it.
        FakeGl.vendor = "ARM";
        // In debug each shader file that is not there prints its stack trace; keep them out.
        err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
    }

    @After
    public void tearDown() {
        System.setErr(err);
        // Static flags outlive the test, so they are reset here even when a test fails midway.
        FileUtilsNN.isDebug = false;
        FakeGl.vendor = "ARM";
    }

    /** Writes that many fp16 ones, little-endian. */
    private String weights(String name, int halves) throws IOException {
        // Two bytes per half, so for example 3 halves allocate 6 bytes, and little-endian order
        // makes putShort write the low byte first.
        ByteBuffer data = ByteBuffer.allocate(halves * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (data.hasRemaining()) {
            // The loop runs until the buffer is full, so the file holds exactly `halves` values.
            data.putShort((short) 0x3C00);
        }
        try (FileOutputStream out = new FileOutputStream(folder.newFile(name))) {
            out.write(data.array());
        }
        // Returns the bare name, not the path, because the network looks it up relative to the
        // base path set in setUp.
        return name;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** The op of each layer the network added, in run order. */
    private static List<ComputeStage> stages(AbstractNetwork network) throws ReflectiveOperationException {
        List<ComputeStage> stages = new ArrayList<>();
        // The explicit type argument is needed because a for-each expression gives no target type,
        // so T would be inferred as Object, which is not iterable.
        for (Operation layer : NetworkBuildTest.<List<Operation>>field(network.network, Network.class, "layers")) {
            // stage is declared on Operation, so it is read through Operation.class whatever
            // subclass the layer is.
            stages.add(field(layer, Operation.class, "stage"));
        }
        return stages;
    }

    @Test
    public void constructionEndsAtTheFirstHiddenShader() throws IOException {
        // With isDebug left off, building throws at the first shader it cannot find instead of
        // carrying on as the debug tests do.
        String file = weights("brow.bin", 108086);

        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new Segmentation_BrowBackground_NCHW_2019_1_7(file));
        assertEquals("Unknown shader", e.getMessage());
    }

    @Test
    public void theFirstConvolutionGetsTheWeightsItsTensorsAndItsSettings() throws Exception {
        // Debug mode lets construction continue past shader files that are not in the folder.
        FileUtilsNN.isDebug = true;
        AbstractNetwork lip = new NHW_C4_2019_02_13_Lip_128x128_v01_PrunerFine_2019_02_12__0_9767310(
                weights("lip.bin", 710740));

        ShortBuffer weights = field(lip.network, Network.class, "weights");
        // A capacity equal to the 710740 halves written and a last element at index 710739 show
        // the whole file was read, one short per half.
        assertEquals(710740, weights.capacity());
        assertEquals(0x3C00, weights.get(710739));

        // Layer 0 is the input step; layer 1 the first convolution.
        ComputeStage conv = stages(lip).get(1);
        assertEquals(ConvolutionOp.class, conv.getClass());
        ProgramConfig config = field(conv, NeuralModelBase.class, "config");
        // The convolution's config holds the very buffer the network loaded, not a copy.
        assertSame(weights, field(config, ProgramConfig.class, "halfBuffer"));

        // input (1,4,128,128) at 0 and input_1 (1,4,128,128) at 81920 of the 785408-half arena,
        // offsets in bytes, two per half.
        List<Operand> tensors = field(lip.network, Network.class, "tensors");
        // The first tensor the network created is the arena, 785408 halves or 1570816 bytes.
        Operand arena = tensors.get(0);
        assertEquals(785408 * 2, arena.getBufferSizeBytes());
        Operand input = config.getInput();
        Operand output = config.getOutputs().get(0);
        // Both tensors must be views into the arena of 65536 halves, which is 4 × 128 × 128.
        for (Operand tensor : new Operand[]{input, output}) {
            assertSame(arena, field(tensor, BufferRangeOperand.class, "buffer"));
            assertEquals(65536 * 2, tensor.getBufferSizeBytes());
            assertEquals(4, tensor.getChannels());
            assertEquals(128, tensor.getHeight());
            assertEquals(128, tensor.getWidth());
        }
        assertEquals(0, input.getOffset());
        assertEquals(81920 * 2, output.getOffset());

        // kernelSize(3,3).padding(1,1,1,1).stride(1,1).groups(4).weightsRange(0,144)
        // .biasRange(144,4).scaleRange(148,4)
        assertEquals(3, config.getKernelSizeX());
        assertEquals(3, config.getKernelSizeY());
        assertEquals(1, config.getStrideX());
        assertEquals(1, config.getStrideY());
        assertEquals(1, config.getPadXStart());
        assertEquals(1, config.getPadXEnd());
        assertEquals(1, config.getPadYStart());
        assertEquals(1, config.getPadYEnd());
        assertEquals(4, config.getGroups());
        // The ranges sit back to back in the weight buffer: bias starts where the 144 weights end,
        // and the scale range appears as the ALPHA constants at 144 + 4 = 148.
        assertEquals(0, config.getConstant("WEIGHT_OFFSET"));
        assertEquals(144, config.getConstant("WEIGHT_SIZE"));
        assertEquals(144, config.getConstant("BIAS_OFFSET"));
        assertEquals(4, config.getConstant("BIAS_SIZE"));
        assertEquals(148, config.getConstant("ALPHA_OFFSET"));
        assertEquals(4, config.getConstant("ALPHA_SIZE"));
    }

    @Test
    public void aConvolutionUpsampledAcrossOnlyPassesTheDebugSizeCheck() throws Exception {
        FileUtilsNN.isDebug = true;
        Network network = new Network();
        // 148 halves: 144 weights read by setWeight(0, 144), then 4 biases read by setBias(144,
        // 4).
        network.loadWeights(weights("wide.bin", 4 * 4 * 3 * 3 + 4));
        // One buffer of 4·8·8 + 4·8·16 = 256 + 512 = 768 halves backs both tensors.
        Operand memory = network.newTensorBuilder().setSize(4 * 8 * 8 + 4 * 8 * 16).build();
        // 4 channels, 8 high; 8 wide in and, dilated two across and one down, 16 wide out.
        Operand input = network.newTensorBuilder().setShape(1, 4, 8, 8).setSource(memory, 0, 4 * 8 * 8).build();
        // The output starts at 256, right after the input, so the two ranges do not overlap.
        Operand output = network.newTensorBuilder().setShape(1, 4, 8, 16).setSource(memory, 4 * 8 * 8, 4 * 8 * 16).build();
        // There is no assertion; the test passes if build returns without throwing.
        network.newConvolution().setInput(input).addOutput(output).setKernelSize(3, 3).setPadding(1, 1, 1, 1)
                .setStride(1, 1).setDilation(2, 1).setGroups(1).setWeight(0, 4 * 4 * 3 * 3).setBias(144, 4)
                .setOutputName("wide.float32").build();
    }

    @Test
    public void everyBrowLayersWorkGroupStaysWithinTheLimitsTheGlReports() throws Exception {
        FileUtilsNN.isDebug = true;
        // As the runtime's caller does first on its GL thread.
        ComputeUtils.setupConstrains();
        AbstractNetwork brow = new Segmentation_BrowBackground_NCHW_2019_1_7(weights("brow.bin", 108086));
        // Holds the three per-axis local-size limits, then the total invocations limit at index 3.
        int[] max = new int[4];
        for (int axis = 0; axis < 3; axis++) {
            // The indexed query writes the limit for one axis into max[axis].
            GLES30.glGetIntegeri_v(GLES31.GL_MAX_COMPUTE_WORK_GROUP_SIZE, axis, max, axis);
        }
        GLES20.glGetIntegerv(GLES31.GL_MAX_COMPUTE_WORK_GROUP_INVOCATIONS, max, 3);

        List<ComputeStage> stages = stages(brow);
        for (int i = 0; i < stages.size(); i++) {
            ComputeSize size = field(stages.get(i), NeuralModelBase.class, "computeSize");
            int x = size.getLayoutSizeX();
            int y = size.getLayoutSizeY();
            int z = size.getLayoutSizeZ();
            // Each axis must lie between 1 and its limit and the product must stay within the
            // invocation limit, so 16×8×1 = 128 passes a limit of 128; the message names the layer
            // and its sizes.
            assertTrue("layer " + i + ": " + x + "x" + y + "x" + z, x >= 1 && y >= 1 && z >= 1
                    && x <= max[0] && y <= max[1] && z <= max[2] && x * y * z <= max[3]);
        }
    }

    /**
     * Builds the network, checks the kind of each layer its builder calls added, in run order (I
     * input copy, B buffered input, C convolution, M max pooling, U unpooling, S output step),
     * and runs it.
     */
    private void buildAndRun(Function<String, AbstractNetwork> make, int halves, String kinds)
            throws Exception {
        // files++ yields w0, w1 and so on, since one test builds sixteen networks.
        AbstractNetwork network = make.apply(weights("w" + files++, halves));
        StringBuilder added = new StringBuilder();
        for (ComputeStage stage : stages(network)) {
            String op = stage.getClass().getSimpleName();
            added.append(op.equals("DirectInputOp") ? 'I' : op.equals("CameraInputOp") ? 'B' : op.charAt(0));
        }
        assertEquals(kinds, added.toString());
        // Running and releasing are only checked to complete without throwing; the arrays passed
        // in are zeroed.
        network.compute(new float[16], new int[2], new int[2]);
        network.runComputeWithTest();
        network.release();
    }

    @Test
    public void everyNetworkBuildsAndRunsAllItsLayersInDebug() throws Exception {
        FileUtilsNN.isDebug = true;
        // ARM keeps every tensor in one arena buffer; other GPUs use textures and pack the weights.
        for (String vendor : new String[]{"ARM", "Adreno"}) {
            FakeGl.vendor = vendor;
            // This string reads as input copy, convolution, max pooling, and so on, ending in the
            // output step.
            buildAndRun(Segmentation_BrowBackground_NCHW_2019_1_7::new, 108086, "ICMCMCCMCCCCCCCCS");
            // One pass per eye channel.
            buildAndRun(NHW_C4_2019_02_13_EyeIris_96x96_v03_PrunerFine_2019_01_02__0_9967145_00000108686::new,
                    108304, "ICMCMCCMCCCCUCUCUCCS" + "ICMCMCCMCCCCUCUCUCCS");
            // These networks begin with B, the buffered input, where the others begin with I.
            buildAndRun(NHW_C4_2019_02_11_2018_07_26_18_48_17_144x256_ivan_upsample::new,
                    483044, "BCMCMCMCMCMCMCUCUCUCUCUCUCS");
            buildAndRun(NHW_C4_2019_02_11_TEST_PRIOR_yuv_val_v2_256_144_acc_0_966_loss_0_091::new,
                    353188, "BCCMCCMCCMCCMCCUCCUCCUCCUCCCS");
            buildAndRun(NHW_C4_2019_02_11_hair_exp_0009_val_v2_256_144_acc_0_957_loss_0_110::new,
                    353188, "ICCMCCMCCMCCMCCUCCUCCUCCUCCCS");
            buildAndRun(NHW_C4_2019_02_13_Lip_128x128_v01_PrunerFine_2019_02_12__0_9767310::new,
                    710740, "ICMCMCMCMCCCCCMCCCUCCCCCUCUCUCUCCS");
            buildAndRun(NHW_C4_2019_02_11_epoch_2003_time_1538439193_53_res_256x144x4::new,
                    307456, "BCCCMCCCMCCCMCCCMCCCUCCCUCCCUCCCUCCCS");
            buildAndRun(NHW_C4_CheckEspresso_UNET_YCbCrA_IRImax_staged_2019_02_11::new,
                    530292, "BCMCMCMCMCMCMCUCUCUCUCUCUCUCS");
        }
    }
}
