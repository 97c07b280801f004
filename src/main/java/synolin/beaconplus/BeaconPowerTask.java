/*
 * Periodically recomputes the power of each loaded beacon and restores its parked effect levels,
 * and drops beacons whose block is no longer valid. start() cancels any previous schedule and runs
 * the task at a fixed rate from time zero. Each run's duration in milliseconds feeds a five-slot
 * history read through getPerformance().
 */
package synolin.beaconplus;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import synolin.beaconplus.objects.ChunkData;

public class BeaconPowerTask implements Runnable {
	/**
	 * Newest sample first; a slot is filled only when at least a minute has passed since the last
	 * push. Because last starts at 0, the first run always records.
	 */
	private long[] samples = new long[5];
	private long last = 0;
	private long current;
	private ScheduledFuture<?> service;
	public BeaconPowerTask() {}
	public void start(int delay, boolean async) {
		shutdown();
		service = Util.getTask().scheduleAtFixedRate(this, 0, delay, TimeUnit.SECONDS);
	}
	public void shutdown() {
		try {
			if (service != null && !service.isCancelled()) {
				service.cancel(false);
				service = null;
			}
		} catch (Throwable t) {
			Debug.error(t);
		}
	}
	
	public long[] getPerformance() {
		return samples;
	}
	
	private void push(long current) {
		if (System.currentTimeMillis() - last >= 1000 * 60) {
			this.current = current;
			// Shifts the samples one slot to the right, dropping the oldest, before storing the
			// new duration at index 0.
			System.arraycopy(samples, 0, samples, 1, samples.length - 1);
			samples[0] = this.current;
			last = System.currentTimeMillis();
		} else if (this.current < current) {
			this.current = current;
		}
	}
	
	@Override
	public void run() {
		long time = System.currentTimeMillis();
		// A failure inside the sweep is logged and swallowed, so the duration is still pushed.
		try {
			BeaconPlusCore.consumeLoadedDatas((data) -> {
				ChunkData chunk = data.getChunkData();
				// A beacon whose block is gone is removed from its chunk and gets no power update.
				if (!data.isBlockValid()) {
					chunk.destroy(data);
					return;
				}
				data.updatePower(BeaconPlusCore.calculatePower(data));
				data.bringBackLostData();
			});
		} catch (Throwable t) {
			Debug.error(t);
		}
		push(System.currentTimeMillis() - time);
	}
}
