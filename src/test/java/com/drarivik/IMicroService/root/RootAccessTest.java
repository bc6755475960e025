/*
 * Runs on a machine with no su, calls requestRoot and waits for the listener, then checks the
 * reported state and a command's result.
 */
package com.drarivik.IMicroService.root;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/** A phone without su: nothing is offered, a request is refused and pm commands fail. */
public class RootAccessTest {

	@Test
	public void withoutSuRootIsRefusedAndCommandsFail() throws Exception {
		assertFalse(RootAccess.hasSuBinary());

		final AtomicInteger result = new AtomicInteger(-1);
		final CountDownLatch done = new CountDownLatch(1);
		RootAccess.getInstance().requestRoot(new RootListener() {
			@Override
			public void onResult(int r) {
				result.set(r);
				done.countDown();
			}
		}, null);
		// await returns false if the listener has not run within five seconds, so the test fails
		// instead of hanging.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(SSuExecUtil.ROOT_F_INTER, result.get());
		assertFalse(RootAccess.hasRootAccess());

		assertEquals(SSuExecUtil.OTHER_ERROR, RootAccess.installApk("pm uninstall com.example.app\n"));
	}
}
