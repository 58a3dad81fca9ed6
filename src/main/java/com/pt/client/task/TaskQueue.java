/*
 * Holds pending tasks in two FIFO queues, each entry paired with its enqueue time in epoch
 * milliseconds. Tasks whose TestTaskBase marks them instant go to the high queue and all others to
 * the low one. Every method synchronizes on the instance, so a producer calling enqueue and the
 * DealTasks worker calling poll can share it.
 */
package com.pt.client.task;

import com.hongganju.communication.data.peerTask.PeerNewTask;
import com.hongganju.communication.data.peerTask.TestTaskBase;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import lotusroots.algorithms.common.Pair;

import org.apache.log4j.Logger;

public class TaskQueue {

	Queue<Pair<PeerNewTask, Long>> highLevelQueue = new LinkedList<Pair<PeerNewTask, Long>>();
	Queue<Pair<PeerNewTask, Long>> lowLevelQueue = new LinkedList<Pair<PeerNewTask, Long>>();

	static Logger logger = Logger.getLogger(TaskQueue.class);

	synchronized public void enqueue(List<PeerNewTask> ts) {
		if (ts == null || ts.size() <= 0) {
			return;
		}
		for (PeerNewTask t : ts) {
			Object taskObj = t.getTask();
			if (taskObj instanceof TestTaskBase) {
				TestTaskBase tt = (TestTaskBase) taskObj;
				// Tasks that are not TestTaskBase skip this check and go to the low queue.
				if(tt.getIsInstant()){
					highLevelQueue.add(new Pair<PeerNewTask, Long>(t, new Date()
							.getTime()));
					continue;
				}
			}
			logger.debug(new StringBuilder("task:").append(t.getType()).append("enter queue").toString());
			lowLevelQueue.add(new Pair<PeerNewTask, Long>(t, new Date()
					.getTime()));
		}
	}

	synchronized public int size() {
		return this.highLevelQueue.size() + this.lowLevelQueue.size();
	}

	synchronized public boolean isEmpty() {
		if (this.highLevelQueue.isEmpty() && this.lowLevelQueue.isEmpty()) {
			return true;
		} else
			return false;
	}

	/**
	 * Low-level tasks are served only when no instant task is waiting, so a steady stream of
	 * instant tasks holds them back indefinitely.
	 */
	synchronized public Pair<PeerNewTask, Long> poll() {
		if (this.highLevelQueue.isEmpty()) {
			if (this.lowLevelQueue.isEmpty()) {
				return null;
			} else {
				return this.lowLevelQueue.poll();
			}
		} else {
			return this.highLevelQueue.poll();
		}
	}

}
