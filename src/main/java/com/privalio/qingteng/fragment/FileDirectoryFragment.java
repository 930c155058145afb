/*
 * Lists document files found on the device for one source tab, chosen by docType, and uploads the
 * file the user taps. A DocTypeEvent whose type equals docType sets selectedType and starts a
 * refresh. onRefresh calls loadFiles, and the finder's callback is posted through handler to
 * showFiles. showFiles filters the files by path for this docType, sorts them and fills the
 * adapter, showing the empty state view when nothing is left. A tap sends the file to the upload
 * endpoint, posts UploadSucceedEvent and finishes the host activity.
 */
package com.privalio.qingteng.fragment;

import android.view.View;

import com.annimon.stream.Stream;

import com.privalio.qingteng.R;
import com.privalio.qingteng.net.ApiClient;
import com.privalio.qingteng.net.SessionCache;
import com.privalio.qingteng.net.UploadCallback;
import com.privalio.qingteng.util.DocFileFinder;
import com.privalio.qingteng.util.LoadingDialogUtils;
import com.privalio.qingteng.util.ToastUtils;
import com.privalio.qingteng.activity.LoginActivity;
import com.privalio.qingteng.adapter.FileDirectoryAdapter;
import com.privalio.qingteng.base.BaseActivity;
import com.privalio.qingteng.base.BaseFragment;
import com.privalio.qingteng.event.DocTypeEvent;
import com.privalio.qingteng.event.UploadSucceedEvent;
import com.privalio.qingteng.model.FileModel;
import com.privalio.qingteng.model.UploadModel;
import com.privalio.qingteng.views.CommonStateView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileDirectoryFragment extends BaseFragment {

    /**
     * Picks the path filter in showFiles: 1 to 4 each have one, and any other value keeps every
     * file found, including the 0 left by the no-argument constructor.
     */
    private int docType;

    public FileDirectoryFragment() {
    }

    public FileDirectoryFragment(int docType) {
        this.docType = docType;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.recycler_view_layout;
    }

    FileDirectoryAdapter adapter;
    CommonStateView stateView;


    /**
     * Without a cached login the user is sent to LoginActivity and nothing is uploaded. On
     * success, the server's UploadModel and the local FileModel travel together in
     * UploadSucceedEvent.
     */
    private void uploadFile(FileModel fileModel) {
        if (SessionCache.INSTANCE.getLogin() == null) {
            BaseActivity.startActivity(getActivity(), LoginActivity.class);
            return;
        }
        LoadingDialogUtils.showLoadingWithMessage(getActivity(), getString(R.string.is_uploading));

        ApiClient.uploadFile(this, "https://api.service.example/paper/upload", fileModel.file, new UploadCallback<UploadModel>() {
            @Override
            public void onSuccess(UploadModel model) {
                EventBus.getDefault().post(new UploadSucceedEvent(model, fileModel));
                getActivity().finish();
            }

            @Override
            public void onProgress(int progress) {
                LoadingDialogUtils.updateMessage("已上传: " + progress + "%");
            }
        });
    }


    @Override
    protected void initView() {
        stateView = rootView.findViewById(R.id.state_view);
        adapter = new FileDirectoryAdapter();
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnableLoadMore(false);
        stateView.setOnRefreshListener(() -> refreshLayout.autoRefresh());

        adapter.setOnItemClickListener(position -> uploadFile(adapter.getData().get(position)));
    }

    /**
     * Set in onDestroy so that showFiles ignores finder results arriving after the fragment is
     * gone.
     */
    private boolean destroyed;

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadFiles(false);
    }

    /**
     * Stays -1 until a DocTypeEvent for this tab arrives, and then equals docType, which is the
     * condition showFiles checks before showing anything.
     */
    private int selectedType = -1;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFileList(DocTypeEvent event) {
        if (event.type == docType) {
            selectedType = event.type; // 在当前页面选择了某个类型
            refreshLayout.autoRefresh();
        }
    }

    /**
     * The state view is hidden first, and showFiles shows it again if the result is empty. Both
     * finders report (files, success), and handler.post runs showFiles through the handler rather
     * than inside the finder's callback.
     */
    public void loadFiles(boolean hasSdFile) {
        stateView.setVisibility(View.GONE);
        if (hasSdFile) {
            DocFileFinder.findDocFilesInStorage(true, (files, success) -> handler.post(() -> showFiles(files, success)));
        } else {
            DocFileFinder.findDocFiles((files, success) -> handler.post(() -> showFiles(files, success)));
        }

    }

    private void showFiles(List<FileModel> files, boolean successful) {
        if (destroyed) return;
        // A failed search is treated as missing storage permission: a toast asks for it and the
        // list is left unchanged.
        if (!successful) {
            ToastUtils.showToast(getString(R.string.please_add_permission));
            // finishRefresh(50) ends the pull-to-refresh after a 50 ms delay, and each return path
            // in this method calls it so the spinner stops.
            refreshLayout.finishRefresh(50);
            return;
        }

        // Before this tab's type has been chosen, results are dropped and only the refresh is
        // ended.
        if (selectedType != docType) {
            refreshLayout.finishRefresh(50);
            return;
        }
        if (files == null || files.size() == 0) {
            adapter.setData(null, true);
            if (files == null || files.size() == 0) {
                stateView.setVisibility(View.VISIBLE);
            } else {
                stateView.setVisibility(View.GONE);
            }
            refreshLayout.finishRefresh(50);
            return;
        }
        // Filters match on the lower-cased absolute path, so folder name case does not matter.
        // Types 1 and 2 keep app-specific folders by substring, 3 keeps paths with "/documents/"
        // and 4 keeps paths with "/download". Example: "/storage/emulated/0/Download/a.pdf"
        // lower-cases to ".../download/a.pdf" and passes type 4.
        if (docType == 1) {
            files = Stream.of(files)
                    .filter(model -> {
                        String path = model.file.getAbsolutePath().toLowerCase();
                        return path.contains("com.tencent")
                                && !path.contains("qq");
                    })
                    .toList();
        } else if (docType == 2) {
            files = Stream.of(files)
                    .filter(model -> {
                        String path = model.file.getAbsolutePath().toLowerCase();
                        return path.contains("com.tencent.mobileqq");
                    })
                    .toList();
        } else if (docType == 4) {
            files = Stream.of(files)
                    .filter(model -> {
                        String path = model.file.getAbsolutePath().toLowerCase();
                        return path.contains("/download");
                    })
                    .toList();
        } else if (docType == 3) {
            files = Stream.of(files)
                    .filter(model -> {
                        String path = model.file.getAbsolutePath().toLowerCase();
                        return path.contains("/documents/");
                    })
                    .toList();
        }
        // Uses FileModel's natural ordering. Filtering can leave the list empty, and the check
        // below then shows the empty state view.
        Collections.sort(files);
        adapter.setData(files, true);
        if (files == null || files.size() == 0) {
            stateView.setVisibility(View.VISIBLE);
        } else {
            stateView.setVisibility(View.GONE);
        }
        refreshLayout.finishRefresh(50);
    }

}
