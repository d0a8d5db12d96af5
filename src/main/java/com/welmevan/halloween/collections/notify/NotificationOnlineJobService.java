/*
 * Runs the online-check job that NotificationScheduler.scheduleOnlineCheck queues under job id 0.
 * onStartJob hands the work to LoadOnlineNotifiesTask on the thread pool and returns at once; the
 * task's main-thread callback passes each fetched Notify to the scheduler and then finishes the
 * job.
 */
package com.welmevan.halloween.collections.notify;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.Notify;

import java.util.List;

/**
 * Fetches notifications from DataRepository and stores each one through addNotification, so the
 * next scheduling pass can pick them up, then finishes the job.
 */
public class NotificationOnlineJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        new NotificationOnlineJobService.LoadOnlineNotifiesTask(this, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // True keeps the job running until onPostExecute calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False means the job is not rescheduled if it is stopped; the task is not cancelled here.
        return false;
    }

    private static class LoadOnlineNotifiesTask extends AsyncTask<String, Integer, List<Notify>> {
        /**
         * Typed as a plain JobService because only jobFinished is called on it.
         */
        private final JobService service;
        private final JobParameters params;

        public LoadOnlineNotifiesTask(JobService service, JobParameters params) {
            this.service = service;
            this.params = params;
        }

        @Override
        protected List<Notify> doInBackground(String... infos) {
            // Runs on a pool thread; the varargs are never read.
            return DataRepository.getAllNotifies();
        }

        @Override
        protected void onPostExecute(List<Notify> list) {
            super.onPostExecute(list);
            // A null list makes size() throw inside the try. An exception from addNotification
            // stops the rest of the list. In both cases the error is logged and the job still
            // finishes.
            try {
                if(list.size() > 0){
                   for(Notify notify: list){
                       NotificationScheduler.addNotification(notify);
                   }

                }
            }
            catch (Exception e) {
                RingtoneCacheUtils.logError(e);
            }
            service.jobFinished(params, false);
        }
    }
}
