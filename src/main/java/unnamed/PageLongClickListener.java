package unnamed;

import android.view.View;

import java.io.File;

import xyz.m300.app.ScannerActivity;

/** Appui long sur une page : la page est supprimée et la liste redessinée. */
public final class PageLongClickListener implements View.OnLongClickListener {
    public final ScannerActivity activity;
    public final File page;

    public PageLongClickListener(ScannerActivity activity, int index, File page) {
        this.activity = activity;
        this.page = page;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        this.page.delete();
        this.activity.refreshPages();
        return true;
    }
}
