/*
 * Binds each Track to a row of the given layout, showing its title and a downloaded or download
 * icon chosen from its download flag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmebex.kalangan.R;

import java.util.List;

/** Rows of the chapter list: the chapter's title and whether it is downloaded. */
public class ChapterAdapter extends ArrayAdapter<Track> {

    public int layoutId;

    public ChapterAdapter(Context context, int layoutId, List<Track> chapters) {
        super(context, layoutId, chapters);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list's recycled row is reused when one is passed, and a new row is inflated only
        // otherwise; false leaves attaching the row to the list.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        // Only a flag of exactly 1 shows the downloaded icon; 0 or any other value shows the
        // download icon.
        Track chapter = getItem(position);
        ((TextView) row.findViewById(R.id.textview_chapter_title)).setText(chapter.getTitle());
        ((ImageView) row.findViewById(R.id.imageview_chapter_state)).setImageResource(
                chapter.getDownloadFlag() == 1 ? R.drawable.ic_downloaded : R.drawable.ic_download);
        return row;
    }
}
