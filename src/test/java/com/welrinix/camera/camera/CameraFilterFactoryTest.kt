/*
 * Robolectric tests that write a camera package's config.json into a temporary folder and parse it
 * with RoliCameraResourceManager.parseFilterConfig. They then build the preview chain with
 * CameraFilterFactory.createFilter. The outer GPUImageFilterGroupOES holds one GPUImageFilterGroup
 * for each inner array of the JSON filters list. The factory adds its own exposure and temperature
 * filters at the head of the first group. One test also draws a frame through the chain, and the
 * other shows how unknown names are dropped at every level.
 */
package com.welrinix.camera.camera

import com.tc.gpuimage.GpuContext
import com.tc.gpuimage.filter.FilterMapping
import com.tc.gpuimage.filter.LutFilter
import com.tc.gpuimage.filter.softlight.SoftLightFilter
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroupOES
import jp.co.cyberagent.android.gpuimage.filter.TemperatureColorFilter
import jp.co.cyberagent.android.gpuimage.filter.VitaContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.VitaExposureFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CameraFilterFactoryTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val root by lazy { folder.root.absolutePath }
    /**
     * Both fields are lazy, because folder.root exists only once the rule has run, and the factory
     * is made after initGpuContext.
     */
    private val factory by lazy { CameraFilterFactory(RuntimeEnvironment.getApplication()) }

    @Before
    fun initGpuContext() {
        // GpuContext is given the application before any filter is built.
        GpuContext.instance.init(RuntimeEnvironment.getApplication())
    }

    // A camera package's config.json, read as the resource manager reads it after extraction.
    private fun specOf(configJson: String): CameraFilterSpec? {
        // The file is overwritten on each call, so a test may parse several configs in the same
        // folder.
        File(root, "config.json").writeText(configJson)
        return RoliCameraResourceManager.parseFilterConfig("demo", root)
    }

    @Test
    fun configJsonBuildsTheGroupChainWithItsParameters() {
        val spec = specOf(
            """{"name":"Demo","filters":[
              [{"name":"VitaExposureFilter","parameter":{"exposure":0.5}},
               {"name":"LutFilter","parameter":{"intensity":0.7,"resource":"lut.png"}}],
              [{"name":"SoftLightFilter","parameter":{"merge":{"intensity":0.4}}}]]}"""
        )
        // Exposure 0.25 and temperature 5000 are read back from the factory's own filters below.
        val result = factory.createFilter(spec!!, 0.25f, true, 5000f, 0.2f, true)

        val chain = result.filter as GPUImageFilterGroupOES
        assertEquals(2, chain.filters.size)
        val first = (chain.filters[0] as GPUImageFilterGroup).filters
        // Exposure first, then temperature, then the camera's own filters; only index 0 starts the chain.
        assertSame(result.exposureFilter, first[0])
        assertSame(result.temperatureFilter, first[1])
        assertEquals(listOf(true, false, false, false), first.map { it.isChainFirst() })
        assertEquals(0.25f, result.exposureFilter!!.exposure)
        assertEquals(5000f, (first[1] as TemperatureColorFilter).setTemperature)
        // JSON parameters reach the filters: exposure 0.5 becomes exposureDefault, and the LUT
        // gets its intensity, its resource name and the package folder as its local path.
        assertEquals(0.5f, (first[2] as VitaExposureFilter).exposureDefault)
        val lut = first[3] as LutFilter
        assertEquals(0.7f, lut.intensity)
        assertEquals("lut.png", lut.lutResource)
        assertEquals(root, lut.localPath)
        val softLight = (chain.filters[1] as GPUImageFilterGroup).filters.single() as SoftLightFilter
        // The nested merge object sets the intensity of the soft-light filter's inner concat
        // filter.
        assertEquals(0.4f, softLight.softlightConcatFilter.intensity)

        // One preview frame through the whole chain on the GL thread's calls.
        val quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .apply { put(GPUImageRenderer.CUBE).position(0) }
        // With the OES check off and a final texture requested, input texture 1 is drawn at 8×8,
        // and a positive final texture id shows that the chain produced output.
        chain.needCheckOes = false
        chain.setNeedFinalTexureOut(true)
        chain.ifNeedInit()
        chain.onOutputSizeChanged(8, 8)
        chain.onDraw(1, quad, quad, quad)
        assertTrue(chain.getFinalFBOTextureId() > 0)
    }

    @Test
    fun unknownFilterNamesAreLeftOutOfTheirGroup() {
        // FilterMapping has nothing to build for an unknown name.
        assertNull(FilterMapping.createFilter("NoSuchFilter"))
        val spec = specOf(
            """{"filters":[[{"name":"NoSuchFilter"}],
              [{"name":"NoSuchFilter"},{"name":"VitaContrastFilter","parameter":{"contrast":1.3}}]]}"""
        )
        val chain = factory.createFilter(spec!!, 0f, false, 0f, 0f, false).filter as GPUImageFilterGroupOES
        // The group of unknown names is dropped; the other keeps only the known filter.
        val only = (chain.filters.single() as GPUImageFilterGroup).filters.single()
        assertTrue(only is VitaContrastFilter)

        // A config whose only group holds unknown names parses to null rather than to an empty
        // spec.
        assertNull(specOf("""{"filters":[[{"name":"NoSuchFilter"}]]}"""))
        val nothing = factory.createFilter(
            CameraFilterSpec(key = RoliBuiltInFilter.REMOTE, name = "Demo", filters = listOf(CameraFilterItem("NoSuchFilter"))),
            0f, false, 0f, 0f, false,
        )
        // A spec built directly whose only filter is unknown yields a result with all three values
        // null.
        assertEquals(CameraPreviewFilterResult(null, null, null), nothing)
    }
}
