/*
 * Runs queued Fetchable requests one at a time as a state loop, resumed by LoopEvents that this
 * machine sends to itself; events from other senders are ignored. Each event sets state and rv,
 * and the loop steps through states until one waits on a network callback (rv 1) or no next state
 * is set. For each head it checks the key and the cache. Reusable cached data is reported at once
 * and refreshed in the background. Other cached data is fetched before it is reported. Uncached
 * data is reported without any request. A CompleteEvent marks each reported fetch, and once the
 * queue is empty the machine unregisters from the EventBus.
 */
package com.ucweb.union.ads.common.request;

import com.ucweb.union.ads.AdUtils;
import com.ucweb.union.base.event.EventBus;
import com.ucweb.union.base.event.events.LoopEvent;
import com.ucweb.union.base.util.StringUtil;
import com.ucweb.union.net.Callback;
import com.ucweb.union.net.HttpClient;
import com.ucweb.union.net.NetException;
import com.ucweb.union.net.Request;
import com.ucweb.union.net.Response;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 按队列顺序处理 Fetchable 请求的状态机
 */
public class FetchStateMachine {

    private final String tag = FetchStateMachine.class.getSimpleName();

    /**
     * 待处理的请求
     */
    private final Queue<Fetchable> pendingFetches;

    private final HttpClient httpClient;

    private final EventBus eventBus;

    /**
     * State carried between events; 0 means the loop has no next step.
     */
    private int state;

    public FetchStateMachine(EventBus eventBus, HttpClient httpClient) {
        this.eventBus = eventBus;
        this.httpClient = httpClient;
        pendingFetches = new LinkedList<>();
    }

    /**
     * 状态: 2 检查缓存, 3 同步请求, 4 完成, 5 异步请求, 6 异步完成
     * rv 为 1 时表示等待网络回调，循环暂停
     *
     * @param event
     */
    public void onEventBackgroundThread(LoopEvent event) {
        if (event.isSameSender(this)) {
            state = event.nextState;
            int rv = event.rv;
            StringBuilder errCodeBuilder = new StringBuilder();
            do {
                int oldState = state;
                // Only a case that assigns state keeps the loop going, e.g. case 4 with an empty
                // queue leaves 0 and ends it.
                state = 0; // reset the nextState

                switch (oldState) {
                    // Entry state: moves to the cache check with rv cleared.
                    case 1:
                        state = 2;
                        rv = 0;
                        break;
                    case 2: {
                        // peek, not poll: the head stays queued until case 4, case 5 without a
                        // request, or the async callback removes it.
                        Fetchable fetchable = pendingFetches.peek();
                        // An empty queue or a blank key goes straight to case 4 with rv -1, which
                        // polls (a no-op on an empty queue) and posts a CompleteEvent.
                        if (fetchable == null || StringUtil.isEmpty(fetchable.getKey())) {
                            state = 4;
                            errCodeBuilder.append("200016");
                            rv = -1;
                            break;
                        }
                        boolean hasCache = fetchable.isCached();

                        //-- 有缓存且可以复用
                        if (hasCache && fetchable.isReusable()) {
                            // update local mediation data after reusing the local mediation data
                            AdUtils.log(tag, "本地有缓存mediation，直接用本地再更新mediation");
                            eventBus.post(new CompleteEvent());
                            state = 5;
                            rv = 0;
                            break;
                        }

                        // Cached but not reusable: case 3 fetches with rv 0. Not cached: case 4
                        // with rv 2 removes the head and reports it without sending any request.
                        state = (hasCache ? 3 : 4);

                        errCodeBuilder.append("200017");
                        if (hasCache) {
                            rv = 0;
                        } else {
                            //-- 当前数据不可用
                            rv = 2;
                        }
                        break;
                    }
                    case 3: {
                        // do fetch
                        AdUtils.log(tag, "doFetch");

                        // Case 2 reaches this only after confirming that the queue has a head.
                        Request request = pendingFetches.peek().getRequest();
                        if (request == null) {
                            state = 4;
                            errCodeBuilder.append("200018");
                            rv = -1;
                            break;
                        }

                        // The head stays queued; doFetchCallback reads it with peek and posts
                        // state 4, which removes it.
                        httpClient.newCall(request).enqueue(doFetchCallback);
                        rv = 1;
                        break;
                    }
                    case 4: {
                        pendingFetches.poll();
                        AdUtils.log(tag, "handleComplete");

                        // Codes -1, 0 and 2 each post a CompleteEvent; any other rv posts none.
                        switch (rv) {
                            case -1:
                                //-- 请求错误
                                //  if the requests fail, post a complete event
                                eventBus.post(new CompleteEvent());
                                break;
                            case 0:
                            case 2:
                                //-- 请求成功 || 当前数据不可用
                                eventBus.post(new CompleteEvent());
                                break;
                        }

                        // More queued fetches restart at the cache check with rv cleared.
                        if (!pendingFetches.isEmpty()) {
                            state = 2;
                            rv = 0;
                        } else {
                            // With the queue empty, the machine stops receiving LoopEvents from
                            // the bus.
                            eventBus.unregister(this);
                        }

                        break;
                    }
                    case 5: {
                        AdUtils.log(tag, "handleDoFetchAsyn");
                        Request request = pendingFetches.peek().getRequest();
                        if (request == null) {
                            // No callback will poll the head, so it is removed here before case 6.
                            pendingFetches.poll();
                            state = 6;
                            errCodeBuilder.append("200018");
                            rv = -1;
                            break;
                        }

                        // do fetch
                        httpClient.newCall(request).enqueue(asyncFetchCallback);
                        // The async callback polls the head itself and then posts state 6.
                        rv = 1;
                        break;
                    }
                    case 6: {
                        AdUtils.log(tag, "handleCompleteAsyn");
                        // Unlike case 4, this neither polls nor posts a CompleteEvent: case 2
                        // already reported the reused data, and the callback or case 5 removed the
                        // head.
                        if (!pendingFetches.isEmpty()) {
                            state = 2;
                            rv = 0;
                        } else {
                            eventBus.unregister(this);
                        }
                        break;
                    }
                }

                // A request is in flight; the LoopEvent from its callback resumes the loop.
                if (rv == 1) break;

            } while (state != 0);
        }
    }

    /**
     * Neither callback steps the loop directly; each posts a LoopEvent with this machine as
     * sender, so the next state runs in onEventBackgroundThread.
     */
    private final Callback
            //-- 同步请求回调，请求完成前保留队首
            doFetchCallback = new Callback() {
        @Override
        public void onFailure(Request request, NetException e) {
            AdUtils.log(tag, "doFetch" + " onFailure");
            pendingFetches.peek().handleFailure(request, e);

            // rv -1 makes case 4 remove the head and still post a CompleteEvent.
            eventBus.post(new LoopEvent(FetchStateMachine.this, 4, -1));
        }

        @Override
        public void onResponse(Response response) {
            AdUtils.log(tag, "doFetch" + " onResponse");
            boolean isOK = pendingFetches.peek().handleResponse(response);
            // A true result from handleResponse maps to rv 0 and false to -1; case 4 posts a
            // CompleteEvent for both.
            eventBus.post(new LoopEvent(FetchStateMachine.this, 4, isOK ? 0 : -1));
        }
    },
    //-- 异步请求回调，回调时取出队首
    asyncFetchCallback = new Callback() {
        @Override
        public void onFailure(Request request, NetException e) {
            AdUtils.log(tag, "handleDoFetchAsyn" + " onFailure");
            // poll, not peek, because case 6 leaves the queue untouched.
            pendingFetches.poll().handleFailure(request, e);
            eventBus.post(new LoopEvent(FetchStateMachine.this, 6, -1));
        }

        @Override
        public void onResponse(Response response) {
            AdUtils.log(tag, "handleDoFetchAsyn" + " onResponse");
            boolean isOK = pendingFetches.poll().handleResponse(response);
            eventBus.post(new LoopEvent(FetchStateMachine.this, 6, isOK ? 0 : -1));
        }
    };

    /**
     * Empty marker posted when a fetch is reported or cached data is reused; listeners cannot tell
     * which Fetchable or which outcome it belongs to.
     */
    public static final class CompleteEvent {
    }
}
