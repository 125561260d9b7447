/*
 * Lets a test run, over HTTP, either the scheduler's TrimLogJob or an immediate restart, through
 * the beans injected into the running app, and answers whether the scheduler has started.
 */
package com.elnoto.it;

import com.elnoto.viakoolibraries.utils.RestartService;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 * Test servlet, deployed with the app by RaTomcat: runs the program's scheduled TrimLogJob or its
 * restart inside the webapp, through the beans the program injects.
 */
@WebServlet("/it/task")
public class AgentTaskServlet extends HttpServlet {

	@Inject
	private Scheduler scheduler;

	@Inject
	private RestartService restartService;

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
		try {
			// Any task other than trimLog, including none, restarts the agent.
			if ("trimLog".equals(req.getParameter("task"))) {
				scheduler.triggerJob(JobKey.jobKey("TrimLogJob"));
			} else {
				restartService.restartNow();
			}
			// triggerJob only fires the job on the scheduler's threads, so it may still run after
			// this answer; AgentTasksIT polls for its result.
			res.getWriter().print(scheduler.isStarted());
		} catch (SchedulerException e) {
			// Scheduler errors are wrapped in IOException, the only checked exception this doPost
			// declares.
			throw new IOException(e);
		}
	}
}
