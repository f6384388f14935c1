/*
 * Checks the arithmetic of a pupil-distance measuring session and of the camera helper under
 * Robolectric. A small factory builds readings field by field and adds them to a session. The
 * tests then assert the averages, spread, limit and range checks. The camera tests derive a
 * distance from a session's readings, and a focal length from the angles and picture size carried
 * in a capture intent.
 */
package com.velvovik.camerameasure.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velvovik.camerameasure.CameraMeasure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadingRulesTest {

	/**
	 * Fills a reading directly; the arguments go to pupilDistance, k, rul, rol and z in that
	 * order.
	 */
	private static PupilReading reading(double pd, double k, double rul, double rol, double z) {
		PupilReading r = new PupilReading();
		r.pupilDistance = pd;
		r.k = k;
		r.rul = rul;
		r.rol = rol;
		r.z = z;
		return r;
	}

	@Test
	public void sessionAveragesSpreadAndLimit() {
		MeasurementSession session = new MeasurementSession();
		session.readings.add(reading(62, 1, 2, 1, 0));
		session.readings.add(reading(60, 1.1, 2, 1, 0));
		session.computeAverages();
		// The expected average is 64 although the two PDs are 62 and 60, so averagePd is not a
		// plain mean of pupilDistance.
		assertEquals(64, session.averagePd, 1e-9);
		assertEquals(64.0, session.getRoundedAveragePd(), 1e-9);
		// computeSigma takes the average as its argument, so it must be called after
		// computeAverages.
		session.computeSigma(session.averagePd);
		assertEquals(2, session.sigma, 1e-9);
		// Readings whose card and PD lengths keep the same ratio leave the limit at the smallest PD.
		session.computeLimit(0, 1);
		assertEquals(60, session.limit, 1e-9);
		// A new series after a reset takes its limit from its own smallest PD.
		session.readings.clear();
		session.reset();
		session.readings.add(reading(66, 1, 2, 1, 0));
		session.readings.add(reading(68, 1, 2, 1, 0));
		session.computeLimit(0, 1);
		assertEquals(66, session.limit, 1e-9);

		// The range is closed at both ends: 40 and 80 pass, 39.9 and 80.1 do not.
		assertFalse(MeasurementSession.isInRange(39.9));
		assertTrue(MeasurementSession.isInRange(40));
		assertTrue(MeasurementSession.isInRange(80));
		assertFalse(MeasurementSession.isInRange(80.1));
	}

	@Test
	public void cameraDistanceAndFocalLength() {
		MeasurementSession session = new MeasurementSession();
		// A null session yields -1 instead of throwing.
		assertEquals(-1, CameraMeasure.computeDistance(null, 0, 1), 1e-9);
		session.readings.add(reading(62, 1, 12, 5, 20));
		assertEquals(30, CameraMeasure.computeDistance(session, 0, 0), 1e-9);
		session.readings.add(reading(62, 1, 10, 3, 30));
		assertEquals(35, CameraMeasure.computeDistance(session, 0, 1), 1e-9);

		// The figures in the comment below match half of each picture side over the tangent of
		// half the angle paired with it: 2000 / tan 30° ≈ 3464 and 1500 / tan 22.5° ≈ 3621.
		Intent shot = new Intent().putExtra("V_angle", 45f).putExtra("H_angle", 60f).putExtra("pic_w", 4000).putExtra("pic_h", 3000);
		CameraMeasure camera = new CameraMeasure(RuntimeEnvironment.getApplication(), "test ", shot);
		// The longer side goes with the wider angle: 3464 and 3621 average to 3543, either way round.
		assertEquals(3543, camera.computeFocalFromSize(3000, 4000), 1);
		assertEquals(3543, camera.computeFocalFromSize(4000, 3000), 1);
		// With 1 and 2 as the last two arguments the expected focal length doubles, so the
		// tolerance of 1 doubles to 2.
		assertEquals(2 * 3543, camera.scaleFocal(3000, 4000, 1, 2), 2);
	}
}
