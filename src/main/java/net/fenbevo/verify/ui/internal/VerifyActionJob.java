/*
 * Background job that runs a licence check with mask 7 and passes the reported validity to a
 * callback. The constructor captures the Display of the thread that creates the job. Built on the
 * UI thread, the callback is posted there with asyncExec. Built elsewhere, Display.getCurrent
 * gives null and the callback runs on the thread that reports the result.
 */
package net.fenbevo.verify.ui.internal;

import net.fenbevo.verify.IValidity;
import net.fenbevo.verify.IVerifyListener;
import net.fenbevo.verify.internal.LicenseVerifier;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

@Deprecated
public class VerifyActionJob extends Job {

	@Deprecated
	private Display display;

	@Deprecated
	private IVerifyListener callback;

	@Deprecated
	public VerifyActionJob(String name, IVerifyListener callback) {
		super(name);
		this.callback = callback;
		this.display = Display.getCurrent();
	}

	@Deprecated
	protected IStatus run(IProgressMonitor monitor) {
		LicenseVerifier.getInstance().verify(
				7,
				new IVerifyListener() {
					@Override
					public void notifyValidity(IValidity validity) {
						notifyCallback(validity);
					}
				}, 0);
		// The job status never carries the validity; the result reaches the caller only through
		// the callback.
		return Status.OK_STATUS;
	}

	@Deprecated
	private void notifyCallback(final IValidity validity) {
		if (display != null)
			display.asyncExec(new Runnable() {
				public void run() {
					callback.notifyValidity(validity);
				}
			});
		else
			callback.notifyValidity(validity);
	}

}
