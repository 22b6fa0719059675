package com.cymetro.wankasportwristlet.util;

public abstract class Counter {
	private int count = 0;
	private long lastLong = 0;
	private long maxDelta;
	private int maxCount;

	public Counter(long maxDelta, int maxCount) {
		super();
		this.maxDelta = maxDelta;
		this.maxCount = maxCount;
	}

	public void trigger() {
		if (System.currentTimeMillis() - lastLong <maxDelta) {
			count++;
			if (count >=maxCount) {
				toDo();
				count = 0;
			}
		} else {
			count = 0;
		}
		lastLong = System.currentTimeMillis();

	}

	protected abstract void toDo();

}
