/*
 * Binds a list of contact records (letter, name, number, optional photo URI) to list rows, and
 * provides a letter index over the same list. The list is expected to be sorted by letter, because
 * both the header logic and the index search compare neighbouring rows. getView shows a letter
 * header only on the first row of each run of equal letters, and loads and rounds the contact
 * photo when there is one. The SectionIndexer's getPositionForSection binary-searches for the
 * first row of a given letter. setListData swaps the backing list and redraws.
 */
package com.telterio.ccd.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telterio.ccd.R;
import com.telterio.ccd.activity.Activity_ChooseContacts;
import com.elbefen.mynciclib.helper.BitmapDispose;

import java.io.InputStream;
import java.util.ArrayList;

public class ChooseContactsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read by getView, getCount and the index search. A null list is tolerated by getCount, which
     * then reports 0 rows.
     */
    private ArrayList<Activity_ChooseContacts.ContactData> listData = null;
    //字母索引
    public SectionIndexer sectionIndexer;

    public static final int CHOOSE_RESULT = 1557;

    public ArrayList<Activity_ChooseContacts.ContactData> getListData() {
        return listData;
    }

    /**
     * Replaces the list reference and redraws. The new list must already be sorted by letter, or
     * the headers and index lookups will be wrong.
     */
    public void setListData(ArrayList<Activity_ChooseContacts.ContactData> listdata) {
        this.listData = listdata;
        notifyDataSetChanged();
    }

    public ChooseContactsAdapter(Context context, ArrayList<Activity_ChooseContacts.ContactData> contacts) {
        this.context = context;
        this.listData = contacts;

        sectionIndexer = new SectionIndexer() {
            @Override
            public Object[] getSections() {
                return null;
            }

            // Binary search for the first row whose letter starts with the character code
            // sectionIndex, returning -1 when no row does. For example, with letters A,A,B,B,C and
            // 'C': middle 2 is B, so top becomes 2; middle 3 is B, so top becomes 3; middle 4 is C
            // and row 3 is B, so 4 is returned.
            @Override
            public int getPositionForSection(int sectionIndex) {
                int top = 0;
                try {
                    int bottom = getCount();
                    do {
                        int middle = (top + bottom) / 2;
                        char firstChar = listData.get(middle).letter.charAt(0);
                        // Reaching index 0 ends the search, because row 0 is either the first
                        // match or there is none. An empty list makes get(0) throw, and the catch
                        // turns that into -1.
                        if (middle == 0) {
                            if (sectionIndex == firstChar) {
                                return middle;
                            }
                            else {
                                return -1;
                            }
                        }
                        else if (firstChar > sectionIndex) {
                            if (top == bottom) {
                                return -1;
                            }
                            // A one-row window that still doesn't match means the letter is
                            // absent. With A,B,C and 'D', top climbs to 2 with bottom 3, so -1 is
                            // returned.
                            if (bottom - top == 1) {
                                return -1;
                            }
                            bottom = middle;
                            continue;
                        }
                        else if (firstChar < sectionIndex) {
                            if (top == bottom) {
                                return -1;
                            }
                            if (bottom - top == 1) {
                                return -1;
                            }
                            top = middle;
                            continue;
                        }
                        else if (firstChar == sectionIndex) {
                            if (top == bottom) {
                                return middle;
                            }

                            // On a match, the row above decides the result. If it has another
                            // letter, this is the first row of the run; otherwise bottom moves
                            // down so the search keeps narrowing towards the run's start.
                            char middlefirstC = listData.get(middle - 1).letter.charAt(0);
                            if (middlefirstC != sectionIndex)
                                return middle;
                            // The loop body ends here without a return, so the do-while repeats
                            // with the narrowed window.
                            bottom = middle;
                        }
                    }
                    while (true);
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            }

            @Override
            public int getSectionForPosition(int position) {
                return 0;
            }
        };
    }

    /**
     * A null list makes size() throw, and that case is reported as 0 rows.
     */
    @Override
    public int getCount() {
        try {
            return listData.size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rows aren't returned through this method; callers read the record from getListData() at the
     * same position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int pos, View view, ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            // Rows are inflated once and their child views are cached in a ViewHolder tag.
            // Recycled rows reuse that holder, so every view below is set again on each call to
            // clear what the previous row left.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_choose_contacts, null);
                viewHolder.letter_tv = (TextView) view.findViewById(R.id.letter_tv);
                viewHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
                viewHolder.number_tv = (TextView) view.findViewById(R.id.number_tv);
                viewHolder.contacts_face_img = (ImageView) view.findViewById(R.id.contacts_face_img);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            try {
                // The header shows on the first row and wherever the letter differs from the row
                // above. For example, A,A,B shows headers on rows 0 and 2 and hides the one on row
                // 1.
                if (pos == 0) {
                    viewHolder.letter_tv.setVisibility(View.VISIBLE);
                    viewHolder.letter_tv.setText(listData.get(pos).letter);
                }
                else {
                    //当前第一个字母是否与上一个字母相同
                    if (!listData.get(pos).letter.equals(listData.get(pos - 1).letter)) {
                        viewHolder.letter_tv.setVisibility(View.VISIBLE);
                        viewHolder.letter_tv.setText(listData.get(pos).letter);
                    }
                    else {
                        viewHolder.letter_tv.setVisibility(View.GONE);
                    }
                }

                viewHolder.name_tv.setText(listData.get(pos).name);
                viewHolder.number_tv.setText(listData.get(pos).number);

                // The photo is read and decoded on the calling thread each time the row is bound,
                // then cropped round by BitmapDispose. A missing URI or a stream that decodes to
                // no bitmap falls back to the default image.
                if (listData.get(pos).faceUri != null) {
                    ContentResolver resolver = context.getContentResolver();
                    // 查询头像
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, listData.get(pos).faceUri);
                    Bitmap b = BitmapFactory.decodeStream(input);
                    if (input != null) {
                        input.close();
                    }
                    if (b != null) {
                        viewHolder.contacts_face_img.setImageBitmap(BitmapDispose.toRoundBitmap(b));
                    }
                    else {
                        viewHolder.contacts_face_img.setImageResource(R.mipmap.default_contacts);
                    }
                }
                else {
                    viewHolder.contacts_face_img.setImageResource(R.mipmap.default_contacts);
                }
            } catch (Exception e) {
                // A failure while filling one row is logged, and the partly filled view is still
                // returned.
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHolder {
        TextView letter_tv;
        TextView name_tv;
        TextView number_tv;
        ImageView contacts_face_img;
    }

}
