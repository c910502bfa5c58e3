package com.norbera.common;

import java.util.ArrayList;

// Queue of HttpConnections: at most MAX_CONNECTIONS run at once, the others wait
// until a running one reports didComplete.
public class ConnectionManager
{
	public static final int MAX_CONNECTIONS = 5;

	private static ConnectionManager instance = null;

	private ArrayList<Runnable> active = new ArrayList<Runnable>();
	private ArrayList<Runnable> queue = new ArrayList<Runnable>();

	public static synchronized ConnectionManager getInstance()
	{
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	public synchronized void push(Runnable runnable)
	{
		queue.add(runnable);
		if (active.size() < MAX_CONNECTIONS)
			StartNext();
	}

	public synchronized void didComplete(Runnable runnable)
	{
		active.remove(runnable);
		StartNext();
	}

	// HttpConnection.run() hands the request to its own AsyncTask
	private void StartNext()
	{
		if (!queue.isEmpty())
		{
			Runnable next = queue.remove(0);
			active.add(next);
			next.run();
		}
	}
}
