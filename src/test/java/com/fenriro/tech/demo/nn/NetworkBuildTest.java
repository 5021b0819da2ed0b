package com.fenriro.tech.demo.nn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.fenriro.utils.FileUtilsNN;

import compute.ProgramConfig;

import gpu.FakeGl;
import gpu.compute.Operand;

import nn.Network;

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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeGl.Gles20.class, FakeGl.Gles30.class})
public class NetworkBuildTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        FileUtilsNN.setResourcesBasePath(folder.getRoot().getPath());
        FakeGl.vendor = "ARM";
    }

    @After
    public void tearDown() {
        FileUtilsNN.isDebug = false;
        FakeGl.vendor = "ARM";
    }

    /** Writes that many fp16 ones, little-endian. */
    private String weights(String name, int halves) throws IOException {
        ByteBuffer data = ByteBuffer.allocate(halves * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (data.hasRemaining()) {
            data.putShort((short) 0x3C00);
        }
        try (FileOutputStream out = new FileOutputStream(folder.newFile(name))) {
            out.write(data.array());
        }
        return name;
    }

    @Test
    public void constructionEndsAtTheFirstHiddenShader() throws IOException {
        String file = weights("brow.bin", 108086);

        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new Segmentation_BrowBackground_NCHW_2019_1_7(file));
        assertEquals("Unknown shader", e.getMessage());
    }

    @Test
    public void theFirstLayerGetsItsTensorsAndSettings() throws IOException {
        List<ProgramConfig> convolutions = new ArrayList<>();
        Network network = new Network() {
            @Override
            public void addConvolution2D(ProgramConfig conf, String comment) {
                convolutions.add(conf);
                super.addConvolution2D(conf, comment);
            }
        };
        network.loadWeights(weights("conv.bin", 4 * 8 * 3 * 5 + 8));
        GraphBuilder.bind(network);

        Operand arena = GraphBuilder.tensors().allocate(4 * 8 * 8 + 8 * 8 * 4).build();
        Operand input = GraphBuilder.tensors().shape(1, 4, 8, 8).view(arena, 0, 256).build();
        Operand output = GraphBuilder.tensors().shape(1, 8, 8, 4).view(arena, 256, 256).build();
        RuntimeException e = assertThrows(RuntimeException.class, () -> GraphBuilder.conv()
                .input(input).output(output).kernel(3, 5).padding(1, 1, 2, 2).stride(1, 2).groups(1)
                .weightsRange(0, 480).biasRange(480, 8).weightsFile("conv.float32").build());
        assertEquals("Unknown shader", e.getMessage());

        // Offsets in the arena are in bytes, two per half.
        assertEquals(512, output.getOffset());
        assertEquals(8, output.getChannels());
        assertEquals(8, output.getHeight());
        assertEquals(4, output.getWidth());

        ProgramConfig conv = convolutions.get(0);
        assertEquals(input, conv.getInput());
        assertEquals(output, conv.getOutputs().get(0));
        assertEquals(3, conv.getDispatchHeight());
        assertEquals(5, conv.getDispatchWidth());
        assertEquals(1, conv.getParamSizeY());
        assertEquals(2, conv.getParamSizeX());
        assertEquals(1, conv.getParamOffset());
        assertEquals(1, conv.getParamWidth());
        assertEquals(2, conv.getParamDepth());
        assertEquals(2, conv.getParamHeight());
        assertEquals(1, conv.getGroups());
        assertEquals(4, conv.getOutputBindingIndex());
        assertEquals(8, conv.getOutputBindingSlot());
        assertEquals(0, conv.getConstant("WEIGHT_OFFSET"));
        assertEquals(480, conv.getConstant("WEIGHT_SIZE"));
        assertEquals(480, conv.getConstant("BIAS_OFFSET"));
        assertEquals(8, conv.getConstant("BIAS_SIZE"));
        assertEquals(0, conv.getConstant("ALPHA_SIZE"));
    }

    @Test
    public void everyNetworkBuildsAndRunsAllItsLayersInDebug() throws IOException {
        // In debug a shader is read from the resources folder, and a missing one reads as empty.
        FileUtilsNN.isDebug = true;
        Map<Function<String, AbstractNetwork>, Integer> networks = new LinkedHashMap<>();
        networks.put(Segmentation_BrowBackground_NCHW_2019_1_7::new, 108086);
        networks.put(NHW_C4_2019_02_13_EyeIris_96x96_v03_PrunerFine_2019_01_02__0_9967145_00000108686::new, 108304);
        networks.put(NHW_C4_2019_02_11_2018_07_26_18_48_17_144x256_ivan_upsample::new, 483044);
        networks.put(NHW_C4_2019_02_11_TEST_PRIOR_yuv_val_v2_256_144_acc_0_966_loss_0_091::new, 353188);
        networks.put(NHW_C4_2019_02_11_hair_exp_0009_val_v2_256_144_acc_0_957_loss_0_110::new, 353188);
        networks.put(NHW_C4_2019_02_13_Lip_128x128_v01_PrunerFine_2019_02_12__0_9767310::new, 710740);
        networks.put(NHW_C4_2019_02_11_epoch_2003_time_1538439193_53_res_256x144x4::new, 307456);
        networks.put(NHW_C4_CheckEspresso_UNET_YCbCrA_IRImax_staged_2019_02_11::new, 530292);

        float[] identity = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        // Each shader file that is not there prints its stack trace; keep them out of the output.
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        int n = 0;
        try {
            // ARM keeps every tensor in one arena buffer; other GPUs use textures and pack the
            // weights.
            for (String vendor : new String[]{"ARM", "Adreno"}) {
                FakeGl.vendor = vendor;
                for (Map.Entry<Function<String, AbstractNetwork>, Integer> entry : networks.entrySet()) {
                    AbstractNetwork network = entry.getKey().apply(weights("w" + n++, entry.getValue()));
                    network.compute(identity, new int[2], new int[2]);
                    network.runComputeWithTest();
                    network.release();
                }
            }
        } finally {
            System.setErr(err);
        }
    }
}
