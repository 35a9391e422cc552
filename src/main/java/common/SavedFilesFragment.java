package common;

import com.gardatix.newyearphotoframes.FullImageView;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The listing the My creations tabs share: the files of one kind in the saved-images folder, in
 * the order FullImageView pages through them (File.listFiles of that folder), or the tab's empty
 * text when there are none. A tapped image opens FullImageView with "pos" = its index in that
 * listing. The listing is read again on every resume.
 */
public class SavedFilesFragment extends Fragment {
    static final String IMAGES = "image/";
    static final String VIDEOS = "video/";
    static final String OTHERS = "";

    /** A MIME type prefix, OTHERS for files that are neither images nor videos, null for none. */
    private final String kind;
    private final int emptyText;
    private final List<File> files = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private ArrayAdapter<File> adapter;
    private TextView emptyView;

    SavedFilesFragment(String kind, int emptyText) {
        this.kind = kind;
        this.emptyText = emptyText;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentSavedFiles, container, false);
        emptyView = view.findViewById(ViewIds.savedFilesEmpty);
        emptyView.setText(emptyText);
        adapter = new ArrayAdapter<File>(requireContext(), LayoutIds.itemSavedFile, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(LayoutIds.itemSavedFile, parent, false);
                File file = getItem(position);
                ImageView thumb = item.findViewById(ViewIds.savedFileThumb);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                thumb.setImageBitmap(IMAGES.equals(kind) ? BitmapFactory.decodeFile(file.getPath(), options) : null);
                ((TextView) item.findViewById(ViewIds.savedFileName)).setText(file.getName());
                return item;
            }
        };
        GridView grid = view.findViewById(ViewIds.savedFilesGrid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, itemView, position, id) -> {
            if (IMAGES.equals(kind)) {
                startActivity(new Intent(requireContext(), FullImageView.class).putExtra("pos", positions.get(position)));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        files.clear();
        positions.clear();
        File[] all = new File(requireContext().getFilesDir() + getString(StringIds.imagesDirectory)).listFiles();
        for (int i = 0; all != null && kind != null && i < all.length; i++) {
            if (isOfKind(all[i].getName())) {
                files.add(all[i]);
                positions.add(i);
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private boolean isOfKind(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        if (!OTHERS.equals(kind)) {
            return type != null && type.startsWith(kind);
        }
        return type == null || !(type.startsWith(IMAGES) || type.startsWith(VIDEOS));
    }
}
