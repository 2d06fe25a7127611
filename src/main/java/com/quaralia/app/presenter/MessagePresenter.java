package com.quaralia.app.presenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.contract.MessageContract;
import com.quaralia.app.data.MessageListPresenter;
import com.quaralia.app.view.MessageHistoryActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AccountManager;
import com.quaralia.core.util.common.NumberUtil;
import com.quaralia.plugin.client.PluginClient;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.component.scan.ScanCaptureActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Message tab: the message types (message module) and the IM chats (IM module) of
 * MessageListPresenter, their menus, the divider, the unread badge and the MQTT push. The model
 * keeps its two list instances, so the view always gets the same lists.
 */
public class MessagePresenter implements MessageContract.IPresenter {
    private PageControl pageControl;
    private MessageContract.IView view;
    private final Context context;
    private final MessageListPresenter model;

    /**
     * changed false means the stored types did not differ, so only the refresh spinner stops; the
     * divider and badge are updated either way.
     */
    private final ResponseCallback<Boolean> typesLoaded = new ResponseCallback<Boolean>() {
        @Override
        public void onResponse(Boolean changed) {
            if (view != null) {
                if (Boolean.TRUE.equals(changed)) {
                    view.onTypesLoaded(model.getTypes());
                } else {
                    view.stopRefreshing();
                }
                update();
            }
        }

        @Override
        public void onFailure(int errorCode, String errorDesc, JsonObject error) {
            showError(errorDesc);
        }
    };

    /** Called after each load of the chats. */
    private final ResponseCallback chatsLoaded = new ResponseCallback() {
        @Override
        public void onResponse(Object result) {
            if (view != null) {
                view.onChatsLoaded(model.getChats());
                // Photos are fetched only after the rows are bound, and a failure leaves the rows
                // without them.
                model.loadChatPhotos(false, new ResponseCallback() {
                    @Override
                    public void onResponse(Object result) {
                        if (view != null) {
                            view.onChatPhotosLoaded();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                    }
                });
            }
        }

        @Override
        public void onFailure(int errorCode, String errorDesc, JsonObject error) {
        }
    };

    public MessagePresenter(PageControl pageControl, MessageContract.IView view) {
        this.pageControl = pageControl;
        this.view = view;
        context = pageControl.getContext();
        model = new MessageListPresenter(context);
    }

    /**
     * Shows the types stored on the device, then the server's types and the chats; starts the
     * push and fetches the IM messages that came while away.
     */
    @Override
    public void start() {
        // The nav bar may be absent; when present, its first right text becomes the scan button.
        if (pageControl.getNbBar() != null) {
            TextView scan = pageControl.getNbBar().getViewHolder().nbRightTvs[0];
            scan.setText(R.string.frm_scan_title);
            scan.setVisibility(View.VISIBLE);
        }
        // This first load answers from the device; reload then asks the server for types and chats
        // whether this succeeded or failed.
        model.loadTypes(new ResponseCallback<Boolean>() {
            @Override
            public void onResponse(Boolean changed) {
                // Uses the shared callback so the stored types are bound and the badge updated
                // before the server load.
                typesLoaded.onResponse(changed);
                reload();
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                reload();
            }
        });
        // Neither call takes a callback, so their outcome is not shown here.
        model.registerPush(null);
        model.loadOfflineMessages();
    }

    private void reload() {
        // After finish clears the view, reload starts no requests, so late pushes and refreshes
        // are dropped.
        if (view != null) {
            model.loadTypes(typesLoaded);
            model.loadChats(chatsLoaded);
        }
    }

    /**
     * The divider shows only between two lists that both have rows; the badge is the unread count.
     */
    private void update() {
        if (view == null) {
            return;
        }
        // The divider needs both lists to have rows, for example 2 types and 0 chats hides it.
        if (!model.getTypes().isEmpty() && !model.getChats().isEmpty()) {
            view.showLine();
        } else {
            view.hideLine();
        }
        // Only a view that also implements Listener receives the unread count.
        if (view instanceof MessageContract.IView.Listener) {
            ((MessageContract.IView.Listener) view).onUnreadCountChanged(model.getUnreadCount());
        }
    }

    private void showError(String message) {
        if (view != null) {
            view.stopRefreshing();
            if (!TextUtils.isEmpty(message)) {
                pageControl.toast(message);
            }
        }
    }

    /** Pull to refresh. */
    @Override
    public void onPullRefresh() {
        reload();
    }

    /**
     * The nav bar's right button: with the IM module, a menu of a group chat with chosen people
     * (request code 1) and the scanner; else the scanner. The fragment handles both results.
     */
    @Override
    public void onNavRightClick() {
        final Fragment fragment = pageControl.getFragment();
        // Without the "qim" plugin the scanner opens directly with no menu.
        if (!AccountManager.getInstance().isPluginEnabled("qim")) {
            ScanCaptureActivity.go(fragment, "0");
            return;
        }
        String[] items = {context.getString(R.string.msg_group_chat), context.getString(R.string.frm_scan_title)};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Request code 1 is the group-chat result the fragment handles.
                    ChoosePersonActivity.go(fragment, false, false, "", "", "", 1);
                } else {
                    ScanCaptureActivity.go(fragment, "0");
                }
            }
        }).show();
    }

    /** A message type's row: its history. */
    @Override
    public void openType(int position) {
        Map<String, Object> type = model.getTypes().get(position);
        // A missing key becomes the string "null" through String.valueOf.
        MessageHistoryActivity.go(context, String.valueOf(type.get("typeid")), String.valueOf(type.get("title")));
    }

    /** A chat's row: the IM module opens the chat. */
    @Override
    public void openChat(int position) {
        Map<String, Object> chat = model.getChats().get(position);
        Map<String, String> params = new HashMap<>();
        params.put("method", "goChatting");
        params.put("sequenceid", String.valueOf(chat.get("chatid")));
        params.put("name", String.valueOf(chat.get("title")));
        params.put("usertype", String.valueOf(chat.get("chattype")));
        // The IM module name comes from the model; a failure only shows its message.
        PluginClient.getInstance().invoke(context, model.getImModule(), "provider", "openNewPage", params, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                showError(errorDesc);
            }
        });
    }

    /** A chat's long press: pin, mark read or delete it. */
    @Override
    public void showChatMenu(final int position) {
        final ResponseCallback done = listChanged(false);
        showMenu(model.getChats().get(position), R.string.msg_ignore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows showMenu's order: 0 pin or unpin, 1 the given item, 2 delete.
                if (which == 0) {
                    model.toggleChatTop(position, done);
                } else if (which == 1) {
                    model.ignoreChat(position, done);
                } else {
                    model.deleteChat(position, done);
                }
            }
        });
    }

    /** A message type's long press: pin, no-disturb or delete its messages. */
    @Override
    public void showTypeMenu(final int position) {
        Map<String, Object> type = model.getTypes().get(position);
        final ResponseCallback done = listChanged(true);
        // A missing or unparsable isenable counts as 1 and picks the no-disturb-on label.
        showMenu(type, NumberUtil.parseInt(type.get("isenable"), 1) == 1 ? R.string.msg_nodisturb_on : R.string.msg_nodisturb_off,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            model.toggleTypeTop(position, done);
                        } else if (which == 1) {
                            model.toggleTypeNoDisturb(position, done);
                        } else {
                            model.deleteTypeMessages(position, done);
                        }
                    }
                });
    }

    /** A menu of pin or unpin, the given item, and delete. */
    private void showMenu(Map<String, Object> row, int second, DialogInterface.OnClickListener listener) {
        // A missing or unparsable istop counts as 0, so the row offers to pin.
        String[] items = {context.getString(NumberUtil.parseInt(row.get("istop"), 0) == 1 ? R.string.msg_untop : R.string.msg_top),
                context.getString(second), context.getString(R.string.msg_delete)};
        new AlertDialog.Builder(context).setItems(items, listener).show();
    }

    /**
     * true rebinds the types and false the chats; both then update the divider and badge.
     */
    private ResponseCallback listChanged(final boolean types) {
        return new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                if (view != null) {
                    if (types) {
                        view.onTypesLoaded(model.getTypes());
                    } else {
                        view.onChatsLoaded(model.getChats());
                    }
                    update();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject error) {
                showError(errorDesc);
            }
        };
    }

    /** After the chats were bound. */
    @Override
    public void onChatsBound(boolean visible) {
        update();
    }

    @Override
    public void refresh() {
        reload();
    }

    /** A pushed message or an IM change. */
    @Override
    public void onMessageEvent(MessageEvent event) {
        reload();
    }

    /** The fragment is gone (its pageControl already cleared). */
    @Override
    public void finish() {
        // Callbacks that arrive later see a null view and do nothing.
        view = null;
        pageControl = null;
    }
}
