/*
 * Estimates round-trip delay from send timestamps: mark records each send, dropOldest removes one
 * stamp per reply, and averageLatency blends the ages of still-unanswered sends into a running
 * average. All three methods synchronize on the meter, so stamps are added and removed under the
 * same lock.
 */
package app.net;

import java.util.Enumeration;
import java.util.Vector;

// 延迟测量器类 - 用于计算网络延迟
public class LatencyMeter {

	// 延迟时间戳向量
	public Vector timestamps = new Vector();
	public int average;
	public int penalty;

	// 记录发送时间戳
	public synchronized void mark() {
		timestamps.addElement(new Long(System.currentTimeMillis()));
	}

	// 删除最早的延迟记录
	public synchronized void dropOldest() {
		// 如果向量为空，直接返回
		if (timestamps.size() == 0) {
			return;
		}

		// 删除第一个元素
		if (timestamps.removeElement(timestamps.firstElement())) {
			// A reply clears the penalty built up from sends that went unanswered too long.
			penalty = 0;
		}
	}

	// 计算当前延迟
	public synchronized int averageLatency() {
		int total = 0;
		int count = 0;
		Enumeration elements = ((Vector) timestamps.clone()).elements();

		while (elements.hasMoreElements()) {
			final Long time = (Long) elements.nextElement();
			// 计算当前延迟
			final long latency = (long) (System.currentTimeMillis() - time);
			total += latency;

			// 如果延迟超过10000ms，则删除该时间戳，并增加惩罚
			if (latency > 1E4) {
				timestamps.removeElement(time);
				penalty++;
			}

			count++;
		}

		final int delay = penalty * 10000 + total;
		if (delay != 0) {
			// Folds the new delay into the previous average over count+1; e.g. stamps 100 and 300
			// ms old, no penalty and an old average of 50 give (400+50)/3 = 150.
			average = (delay + average) / ++count;
		}

		return average;
	}
}
