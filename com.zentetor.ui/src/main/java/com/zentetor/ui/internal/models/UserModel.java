/*
 * Keeps an in-memory list of User wrappers built from UserEntity rows, read through one shared
 * static EntityManager, and offers add, delete, save and reload on top of it. Backup writes each
 * chosen user into a numbered folder of four CSV files (user row, run modes, run-mode items, known
 * words) with a manifest, then zips the folder. Restore first backs up the current data beside the
 * archive under a timestamped name. It then unzips the archive, creates blank user rows and fills
 * them through importUserFiles, which links old run-mode ids to the newly created ones. The static
 * backup and import helpers open their own EntityManager from the same factory. Restores and
 * clearUser change only the database; refresh rebuilds the cached lists.
 */
package com.zentetor.ui.internal.models;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.zentetor.entity.AbstractModel;
import com.zentetor.core.internal.User;
import com.zentetor.entity.EntityPlugin;
import com.zentetor.entity.RunModeEntity;
import com.zentetor.entity.RunModeItemEntity;
import com.zentetor.entity.UserEntity;
import com.zentetor.entity.UserKnownWordTempEntity;
import com.zentetor.ui.ZentetorPlugin;
import com.zentetor.utils.CharsetProperty;
import com.zentetor.utils.ResourceUtils;
import com.zentetor.utils.TextUtils;
import com.zentetor.utils.ZipUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Query;

/**
 * 用户信息.
 */
public class UserModel extends AbstractModel
{
    
    /** 实体管理器工厂. */
    private static EntityManagerFactory entityManagerFactory = EntityPlugin.getDefault().getEntityManagerFactory();
    
    /** 实体管理器 */
    private static EntityManager entityManager = entityManagerFactory.createEntityManager();

    /** 用户查询 */
    private Query userQuery = entityManager.createNamedQuery("UsersQuery");
    
    /** 用户运行模式查询 */
    private Query userRunModesQuery = entityManager.createNamedQuery("UserRunModesQuery");
    
    /** The users. */
    private List users = new ArrayList();
    
    /** The user entities. */
    private List userEntities = new ArrayList();
    
    /**
     * Instantiates a new user model.
     */
    public UserModel()
    {
        // Loading here means getUsers is filled as soon as the model exists.
        loadUsers();
    }
    
    /**
     * Load users.
     */
    private void loadUsers()
    {
        // Detaches every entity the shared manager tracks, so the query reads rows as stored
        // rather than cached instances. Changes made to tracked entities but not yet flushed are
        // no longer tracked after this.
        entityManager.clear();
        try {
            // If the query throws, userEntities keeps its previous list (empty on the first load),
            // and users is rebuilt from that.
            userEntities = userQuery.getResultList();
        } catch (Exception ex) {
        }
        // Cleared and refilled in place rather than replaced, so a list obtained earlier from
        // getUsers is the same object and sees the new contents.
        users.clear();
        for (Iterator iterator = userEntities.iterator(); iterator.hasNext();) 
        {
            final UserEntity entity = (UserEntity) iterator.next();
            // One User per entity, in the order the query returned them.
            User user = new User(entity);
            users.add(user);
        }
    }
    
    /**
     * Refresh.
     */
    public void refresh()
    {
        // Reruns the full load: clears the shared manager and rebuilds both lists.
        loadUsers();
    }
    
    /**
     * Save.
     */
    public void save()
    {
        // Pushes any pending changes on entities the shared manager still tracks to the database
        // in one transaction. On an exception the open transaction is rolled back, and the caller
        // is not told.
        try {
            entityManager.getTransaction().begin();
            entityManager.flush();
            entityManager.getTransaction().commit();
        } catch (Exception ex) {
            if (entityManager.getTransaction().isActive())
                entityManager.getTransaction().rollback();
        }
    }
    
    /**
     * Gets the users.
     *
     * @return the users
     */
    public List getUsers()
    {
        // Returns the live list, not a copy, so later addUser, deleteUser and refresh calls show
        // through it.
        return users;
    }
    
    /**
     * Find user.
     *
     * @param userId the user id
     * @return the user
     */
    public User findUser(int userId)
    {
        // Linear search over the cached wrappers only; the database is not queried. It returns
        // null when no cached user has the id.
        for (Iterator iterator = users.iterator(); iterator.hasNext();) 
        {
            User user = (User) iterator.next();
            if (user.getUserId() == userId)
            {
                return user;
            }
        }
        return null;
    }
    
    /**
     * Adds the user.
     *
     * @param user the user
     * @return the user
     */
    public User addUser(UserEntity user)
    {
        // Persisting inside a committed transaction gives the new row its database id before the
        // entity is wrapped below.
        try {
            entityManager.getTransaction().begin();
            entityManager.persist(user);
            entityManager.getTransaction().commit();
        } catch (Exception ex) {
            if (entityManager.getTransaction().isActive())
                entityManager.getTransaction().rollback();
        }
        // Reads the stored row back into the entity, so the wrapper is built from the values as
        // saved.
        entityManager.refresh(user);
        userEntities.add(user);
        User u = new User(user);
        users.add(u);
        // The wrapper is already in users when the template run modes are copied to it.
        setDefaultMode(u);
        return u;
    }
    
    /**
     * Delete user.
     *
     * @param user the user
     */
    public void deleteUser(User user)
    {
        // Rows go first through clearUser, then the entity and its wrapper leave the cached lists,
        // so getUsers stops showing the user.
        UserEntity entity = user.getEntity();
        clearUser(entity.getId());
        userEntities.remove(entity); 
        users.remove(user); 
    }
    
    /**
     * Clear user.
     *
     * @param userId the user id
     */
    public void clearUser(int userId)
    {
        // Looks the user up first. If no row has this id, getSingleResult throws and nothing below
        // runs, so nothing is removed.
        Query userQuery = entityManager.createNamedQuery("UserQuery").setParameter("id", userId);
        UserEntity user = (UserEntity) userQuery.getSingleResult();
        
        // 清除用户运行模式
        List runModes = new ArrayList();
        try {
            // The shared userRunModesQuery is reused by setDefaultMode with a different parameter,
            // so the parameter is set on each use. If the query throws, runModes stays empty. The
            // removals are only marked here and reach the database at the flush at the end.
            runModes = userRunModesQuery.setParameter("userId", userId).getResultList();
        } catch (Exception ex) {
        }
        for (Iterator iterator = runModes.iterator(); iterator.hasNext();) {
            final RunModeEntity runMode = (RunModeEntity) iterator.next();
            entityManager.remove(runMode);
        }
        
        // 清除用户知道词，直接提交。
        entityManager.getTransaction().begin();
        // The known words are deleted by table name through a native statement in their own
        // committed transaction, not through entities, so no managed entity is affected by it.
        String deleteSql = "DELETE FROM USER_KNOWN_WORD WHERE USER_ID = " + userId;
        entityManager.createNativeQuery(deleteSql).executeUpdate();
        entityManager.getTransaction().commit();
        
        // The user row is marked for removal here. The flush below deletes it together with the
        // run modes marked above. An exception in that flush is caught and ignored.
        entityManager.remove(user);
        
        try {
            entityManager.getTransaction().begin();
            entityManager.flush();
            entityManager.getTransaction().commit();
        } catch (Exception ex) {
        }
    }
    
    /**
     * Sets the default mode.
     *
     * @param user the new default mode
     */
    public void setDefaultMode(User user)
    {
        // Copies the template run modes to the given user. Each template mode gets a fresh
        // RunModeEntity with the same flags, sequence, category, kind and name, owned by this
        // user. Each item is copied and repointed to the new mode. For example, a template of 3
        // modes with 5 items each gives the user 3 new modes, each with its own list of 5 copied
        // items.
        List defaultRunModes = new ArrayList();
        try {
            // Modes whose owner id is -1 are the template. If the query throws, nothing is copied
            // and only an empty flush runs.
            defaultRunModes = userRunModesQuery.setParameter("userId", -1).getResultList();
        } catch (Exception ex) {
        }
        for (Iterator iterator = defaultRunModes.iterator(); iterator.hasNext();) {
            final RunModeEntity runMode = new RunModeEntity();
            final RunModeEntity defaultMode = (RunModeEntity) iterator.next();
            runMode.setUserId(user.getUserId());
            runMode.setFlags(defaultMode.getFlags());
            runMode.setSequence(defaultMode.getSequence());
            runMode.setCategory(defaultMode.getCategory());
            runMode.setKind(defaultMode.getKind());
            runMode.setName(defaultMode.getName());
            List runModeItems = defaultMode.getItems();
            List modeItems = new ArrayList();
            for (Iterator iterator1 = runModeItems.iterator(); iterator1.hasNext();) {
                // The copy constructor takes the template item's values; setMode then attaches the
                // copy to the new mode instead of the template one.
                final RunModeItemEntity runModeItem = new RunModeItemEntity((RunModeItemEntity) iterator1.next());
                runModeItem.setMode(runMode);
                modeItems.add(runModeItem);
            }
            runMode.setItems(modeItems);
            entityManager.persist(runMode);
        }
        // All the new modes are flushed and committed in one transaction; an exception is caught
        // and ignored.
        try {
            entityManager.getTransaction().begin();
            entityManager.flush();
            entityManager.getTransaction().commit();
        } catch (Exception ex) {
        }
    }
    
    /**
     * Import user files.
     *
     * @param userId the user id
     * @param dir the dir
     * @param admin the admin
     * @return true, if successful
     */
    private static boolean importUserFiles(int userId, File dir, boolean admin)
    {
        // Fills an existing user from the four CSV files in dir, in a fixed order. usertable.jtb
        // overwrites the user's fields. runmode.jtb creates modes and records old id to new entity
        // in modeMap. runmodeitem.jtb creates items linked through that map. userknownword.jtb
        // loads words into a temp table, and then restoreAppend takes over. The user file must
        // come before the modes, because the current-mode remap reads the curMode just imported.
        // The modes must come before the items, because items look up modeMap. Each file is
        // deleted after it is read. A missing or unreadable file, or any exception, returns false.
        Map<Integer, RunModeEntity> modeMap = new HashMap<Integer, RunModeEntity>();
        // A separate manager from the same factory, so the clear calls during the import do not
        // detach what the shared manager holds.
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        try {
            File userFile = new File(dir, "usertable.jtb");
            InputStream stream = null;
            try {
                stream = new FileInputStream(userFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            CharsetProperty property = null;
            try {
                // Charset detection reads from the stream, so it is closed here and the file is
                // reopened below, so parsing starts from the first byte.
                property = TextUtils.getCharsetProperty(stream);
                stream.close();
            } catch (IOException ex) {
                return false;
            }
            stream = null;
            try {
                stream = new FileInputStream(userFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            // The BOM handling runs only when a BOM was found and the detected charset is UTF-8;
            // for any other charset the stream is wrapped as it is.
            if (property.boms != null) {
                if ("UTF-8".equalsIgnoreCase(property.charset)) {
                    TextUtils.utf8BomRead(stream);
                }
            }
            // The reader is built without a charset argument, so it decodes with the platform
            // default, not property.charset.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            CSVReader csvReader = new CSVReader(bufferedReader);
            String[] nextLine;
            // Column 0 is the old user id and is not read. Columns 1 to 21 follow the order
            // backupUserFiles writes. Every row overwrites the same user userId, so with several
            // rows the last one wins. A non-numeric value makes Integer.valueOf throw, which ends
            // the import with false.
            while ((nextLine = csvReader.readNext()) != null) {
                /* nextLine[] is an array of values from the line */
                String name = nextLine[1];
                String password = nextLine[2];
                String autologin = nextLine[3];
                String admin_user = nextLine[4];
                String word_cate_start = nextLine[5];
                String word_cate_top = nextLine[6];
                String mode_enable = nextLine[7];
                String step_enable = nextLine[8];
                String cur_mode_id = nextLine[9];
                String seg_enable = nextLine[10];
                String sub_flag = nextLine[11];
                String word_flag = nextLine[12];
                String target_voice = nextLine[13];
                String target_rate = nextLine[14];
                String base_voice = nextLine[15];
                String base_rate = nextLine[16];
                String tts_volume = nextLine[17];
                String av_rate = nextLine[18];
                String volume = nextLine[19];
                String mute = nextLine[20];
                String init_flag = nextLine[21];
                
                Query userQuery = entityManager.createNamedQuery("UserQuery").setParameter("id", userId);
                UserEntity user = (UserEntity) userQuery.getSingleResult();
                user.setUserName(name);
                user.setPassword(password);
                user.setAutoLogin(Integer.valueOf(autologin));
                // The admin column is applied only when restoring all users. restoreUser passes
                // false, so the admin value it set before the import stays.
                if (admin) {
                    user.setAdmin(Integer.valueOf(admin_user));
                }
                user.setWordCateStart(Integer.valueOf(word_cate_start));
                user.setWordCateTop(Integer.valueOf(word_cate_top));
                user.setModeEnable(Integer.valueOf(mode_enable));
                user.setStepEnable(Integer.valueOf(step_enable));
                user.setCurMode(Integer.valueOf(cur_mode_id));
                user.setSegEnable(Integer.valueOf(seg_enable));
                user.setSubFlag(Integer.valueOf(sub_flag));
                user.setWordFlag(Integer.valueOf(word_flag));
                user.setTargetVoice(target_voice);
                user.setTargetRate(target_rate);
                user.setBaseVoice(base_voice);
                user.setBaseRate(base_rate);
                user.setTtsVolume(Integer.valueOf(tts_volume));
                user.setAvRate(av_rate);
                user.setVolume(Integer.valueOf(volume));
                user.setMute(Integer.valueOf(mute));
                user.setIniFlag(Integer.valueOf(init_flag));
                try {
                    entityManager.getTransaction().begin();
                    entityManager.flush();
                    entityManager.getTransaction().commit();
                } catch (Exception ex) {
                }
                // Reading the row back and then clearing leaves the manager empty, so the next
                // row's query starts from stored data.
                entityManager.refresh(user);
                entityManager.clear();
            }
            csvReader.close();
            userFile.delete();
            
            File modeFile = new File(dir, "runmode.jtb");
            stream = null;
            try {
                stream = new FileInputStream(modeFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            property = null;
            try {
                property = TextUtils.getCharsetProperty(stream);
                stream.close();
            } catch (IOException ex) {
                return false;
            }
            stream = null;
            try {
                stream = new FileInputStream(modeFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            if (property.boms != null) {
                if ("UTF-8".equalsIgnoreCase(property.charset)) {
                    TextUtils.utf8BomRead(stream);
                }
            }
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            csvReader = new CSVReader(bufferedReader);
            // Column 0 is the mode id as it was when backed up. Column 1, the old owner, is
            // ignored, because every mode is given to userId.
            while ((nextLine = csvReader.readNext()) != null) {
                /* nextLine[] is an array of values from the line */
                String index = nextLine[0];
                String flags = nextLine[2];
                String sequence = nextLine[3];
                String category = nextLine[4];
                String kind = nextLine[5];
                String name = nextLine[6];
                
                RunModeEntity mode = new RunModeEntity();
                mode.setUserId(userId);
                mode.setFlags(Integer.valueOf(flags));
                mode.setSequence(Integer.valueOf(sequence));
                mode.setCategory(Integer.valueOf(category));
                mode.setKind(Integer.valueOf(kind));
                mode.setName(name);
                // Each mode is committed alone so refresh can read back its new id before it goes
                // into modeMap. For example, a row with old id 12 that is stored as id 87 maps 12
                // to the entity with id 87.
                try {
                    entityManager.getTransaction().begin();
                    entityManager.persist(mode);
                    entityManager.getTransaction().commit();
                } catch (Exception ex) {
                }
                entityManager.refresh(mode);
                modeMap.put(Integer.valueOf(index), mode);
                // Clearing detaches the mode just stored; the items below refer to it as a
                // detached entity.
                entityManager.clear();
            }
            csvReader.close();
            modeFile.delete();
            // The current mode follows its mode to the id the import gave it, or is -1 when it was
            // not among them.
            UserEntity owner = entityManager.find(UserEntity.class, userId);
            // For example, a curMode of 12 from usertable.jtb, with 12 mapped to new mode 87,
            // becomes 87; a curMode of 5 with no row 5 in runmode.jtb becomes -1.
            RunModeEntity curMode = modeMap.get(Integer.valueOf(owner.getCurMode()));
            owner.setCurMode(curMode != null ? curMode.getId() : -1);
            // This commit is not wrapped in its own try, so an exception here goes to the outer
            // catch and the import returns false.
            entityManager.getTransaction().begin();
            entityManager.flush();
            entityManager.getTransaction().commit();
            entityManager.clear();
            
            File modeItemFile = new File(dir, "runmodeitem.jtb");
            stream = null;
            try {
                stream = new FileInputStream(modeItemFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            property = null;
            try {
                property = TextUtils.getCharsetProperty(stream);
                stream.close();
            } catch (IOException ex) {
                return false;
            }
            stream = null;
            try {
                stream = new FileInputStream(modeItemFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            if (property.boms != null) {
                if ("UTF-8".equalsIgnoreCase(property.charset)) {
                    TextUtils.utf8BomRead(stream);
                }
            }
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            csvReader = new CSVReader(bufferedReader);
            // Column 0 is the old mode id written in runmode.jtb. When no imported mode had that
            // id, modeMap returns null and setMode receives null.
            while ((nextLine = csvReader.readNext()) != null) {
                /* nextLine[] is an array of values from the line */
                String model_id = nextLine[0];
                RunModeEntity mode = modeMap.get(Integer.valueOf(model_id));
                String sequence = nextLine[1];
                String group_type = nextLine[2];
                String kind = nextLine[3];
                String item_id = nextLine[4];
                String flags = nextLine[5];
                String rate = nextLine[6];
                String count = nextLine[7];
                String silence = nextLine[8];
                String num = nextLine[9];
                String sub_group = nextLine[10];
                String loop_group = nextLine[11];
                String frag_group = nextLine[12];
                
                RunModeItemEntity item = new RunModeItemEntity();
                item.setMode(mode);
                item.setSequence(Integer.valueOf(sequence));
                item.setGroupType(group_type);
                item.setKind(kind);
                item.setItemId(item_id);
                item.setFlags(Integer.valueOf(flags));
                item.setRate(Integer.valueOf(rate));
                item.setCount(Integer.valueOf(count));
                item.setSilence(Integer.valueOf(silence));
                item.setGroupNum(Integer.valueOf(num));
                item.setSubGroup(Integer.valueOf(sub_group));
                item.setLoopGroup(Integer.valueOf(loop_group));
                item.setFragGroup(Integer.valueOf(frag_group));
                // Each item is persisted and committed alone; an exception is caught and the loop
                // goes on to the next row.
                try {
                    entityManager.getTransaction().begin();
                    entityManager.persist(item);
                    entityManager.getTransaction().commit();
                } catch (Exception ex) {
                }
                // Clearing after every item keeps the manager from growing over a long file.
                entityManager.clear();
            }
            csvReader.close();
            modeItemFile.delete();
            
            File knownWordFile = new File(dir, "userknownword.jtb");
            stream = null;
            try {
                stream = new FileInputStream(knownWordFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            property = null;
            try {
                property = TextUtils.getCharsetProperty(stream);
                stream.close();
            } catch (IOException ex) {
                return false;
            }
            stream = null;
            try {
                stream = new FileInputStream(knownWordFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            if (property.boms != null) {
                if ("UTF-8".equalsIgnoreCase(property.charset)) {
                    TextUtils.utf8BomRead(stream);
                }
            }
            bufferedReader = new BufferedReader(new InputStreamReader(stream));
            csvReader = new CSVReader(bufferedReader);
            // The temp table is emptied by its named query, run with no parameter, in a committed
            // transaction before any word is read.
            entityManager.getTransaction().begin();
            Query userKnownWordTempClearQuery = entityManager.createNamedQuery("UserKnownWordTempClearQuery");
            userKnownWordTempClearQuery.executeUpdate();
            entityManager.getTransaction().commit();
            int i = 0;
            // Only column 1, the word, is used; column 0 is the user id at backup time.
            while ((nextLine = csvReader.readNext()) != null) {
                /* nextLine[] is an array of values from the line */
                String item_id = nextLine[1];
                UserKnownWordTempEntity temp = new UserKnownWordTempEntity();
                temp.setUserId(userId);
                temp.setWordItem(item_id);
                entityManager.persist(temp);
                i++;
                // 每500条提交一次
                if (i == 500)
                {
                    entityManager.getTransaction().begin();
                    entityManager.flush();
                    entityManager.getTransaction().commit();
                    entityManager.clear();
                    i = 0;
                }
            }
            // Commits the rest below 500. For example, 1,234 words commit as 500, 500, and then
            // 234 here. With no words, an empty transaction commits.
            entityManager.getTransaction().begin();
            entityManager.flush();
            entityManager.getTransaction().commit();
            // The import manager is closed once the words are committed; the word category step
            // uses its own model.
            entityManager.close();
            csvReader.close();
            knownWordFile.delete();
            
            WordCategoryModel wordCategoryModel = ZentetorPlugin.getDefault().getWordCategoryModel();
            // restoreAppend is handed the new user's id only after every known word of this user
            // sits committed in the temp table.
            wordCategoryModel.restoreAppend(userId);
            
            return true;
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * Creates the backup timestamp.
     *
     * @return the string
     */
    private static String createBackupTimestamp()
    {
        // Year first and zero-padded fields make names sort in time order. Dots and a dash stand
        // in for the usual separators, so the text can be part of a file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
        return sdf.format(new Date());
    }
    
    /**
     * Restore user.
     *
     * @param userId the user id
     * @param filename the filename
     */
    public void restoreUser(int userId, String filename)
    {
        // Restores one user from a single-user archive into a brand-new row with a new id, and
        // leaves the old id unused. The current user is backed up beside the archive first. On
        // success the old user is cleared; otherwise the new one is.
        File zip = new File(filename);
        File parent = zip.getParentFile();
        File backup = null;
        try {
            backup = new File(parent, "JbuAutoBack" + createBackupTimestamp() + ".jbu");
            // If the empty backup file cannot be created, the restore stops before anything
            // changes.
            backup.createNewFile();
        } catch (IOException e) {
            return;
        }
        // The result of the backup is not checked; the restore goes on either way.
        backupUser(userId, backup.getPath());
        
        File dir = null;
        try {
            // createTempFile reserves a unique name in the archive's folder. It is deleted and
            // recreated as a directory so the archive can be unpacked under that name.
            dir = File.createTempFile("jbk", "", parent);
        } catch (IOException e1) {
            return;
        }
        dir.delete();
        if (!dir.mkdir())
        {
            return;
        }
        
        ZipUtils.unzip(zip, dir);
        // backupUserFiles names folders by position, so a single-user archive keeps its user in
        // folder "0".
        File userFile = new File(dir, "0");
        
        UserEntity user = new UserEntity();
        boolean admin = false;
        // The new row keeps the replaced user's admin status. If findUser returns null, the
        // exception is caught and admin stays false.
        try {
            admin = findUser(userId).getAdmin();
        } catch (Exception e) {
        }
        
        if (admin) {
            user.setAdmin(Integer.valueOf(1));
        } else {
            user.setAdmin(Integer.valueOf(0));
        }
        // initUserEntity does not touch admin, so the value set just above survives.
        initUserEntity(user);
        
        try {
            entityManager.getTransaction().begin();
            entityManager.persist(user);
            entityManager.getTransaction().commit();
        } catch (Exception ex) {
        }
        // Reads the stored row back so the generated id is known before the import.
        entityManager.refresh(user);
        int newUserId = user.getId();
        boolean success = importUserFiles(newUserId, userFile, false);
        
        ResourceUtils.delDir(dir);
        if (success)
        {
            // Success removes the old user's rows; the cached users and userEntities lists are not
            // updated here.
            clearUser(userId);
        }
        else
        {
            // a file that is no user backup leaves no blank user behind
            clearUser(newUserId);
        }
    }
    
    /**
     * Restore users.
     *
     * @param filename the filename
     */
    public void restoreUsers(String filename)
    {
        // Restores every user from a multi-user archive after backing up all current users beside
        // it. Each numbered folder becomes a new user. When every import succeeds, the users
        // present before are cleared; otherwise the new ones are.
        File archive = new File(filename);
        File parent = archive.getParentFile();
        File backup = null;
        try {
            backup = new File(parent, "JbaAutoBack" + createBackupTimestamp() + ".jba");
            backup.createNewFile();
        } catch (IOException e) {
            return;
        }
        backupUsers(backup.getPath());
        
        File dir = null;
        try {
            dir = File.createTempFile("jbk", "", parent);
        } catch (IOException e1) {
            return;
        }
        dir.delete();
        if (!dir.mkdir())
        {
            return;
        }
        
        ZipUtils.unzip(archive, dir);
        File manifest = new File(dir, "manifest.jmf");
        
        InputStream stream = null;
        try {
            stream = new FileInputStream(manifest);
        } catch (FileNotFoundException e) {
            return;
        }
        CharsetProperty property = null;
        try {
            property = TextUtils.getCharsetProperty(stream);
            stream.close();
        } catch (IOException ex) {
            return;
        }
        stream = null;
        try {
            stream = new FileInputStream(manifest);
        } catch (FileNotFoundException e) {
            return;
        }
        if (property.boms != null) {
            if ("UTF-8".equalsIgnoreCase(property.charset)) {
                TextUtils.utf8BomRead(stream);
            }
        }
        BufferedReader bufferedReader;
        try {
            // Unlike the CSV readers, the manifest is decoded with the detected charset; an
            // unknown charset name stops the restore.
            bufferedReader = new BufferedReader(new InputStreamReader(stream, property.charset));
        } catch (UnsupportedEncodingException e) {
            return;
        }
        int count = 0;
        
        try {
            // The first manifest line is the version tag and is skipped; the second holds the user
            // count.
            bufferedReader.readLine();
            count = Integer.valueOf(bufferedReader.readLine()).intValue();
            bufferedReader.close();
        } catch (IOException e) {
            return;
        }
        // With a count below 1, no user is created or removed.
        if (count < 1)
        {
            return;
        }
        // The snapshot is taken before new users are added, and comes from the cached list, so
        // only users known at the last load or added since can be cleared later.
        List oldUsers = new ArrayList(userEntities);
        List newUsers = new ArrayList();
        boolean success = true;
        for (int i = 0; i < count; i++)
        {
            File userFile = new File(dir, String.valueOf(i));
            
            UserEntity user = new UserEntity();
            initUserEntity(user);
            try {
                entityManager.getTransaction().begin();
                entityManager.persist(user);
                entityManager.getTransaction().commit();
            } catch (Exception ex) {
            }
            entityManager.refresh(user);
            int userId = user.getId();
            newUsers.add(user);
            // The import call sits left of &&, so every folder is imported even after a failure.
            // For example, results true, false, true leave success false.
            success = importUserFiles(userId, userFile, true) && success;
        }
        ResourceUtils.delDir(dir);
        // The users in place go only once every user came back; else the imported ones go, as
        // restoreUser does.
        for (Iterator iterator = (success ? oldUsers : newUsers).iterator(); iterator.hasNext();) 
        {
            // The cached lists are not updated by this loop; refresh rebuilds them.
            UserEntity user = (UserEntity) iterator.next();
            clearUser(user.getId());
        }
    }
    
    /**
     * Backup user files.
     *
     * @param userIds the user ids
     * @param filename the filename
     * @return true, if successful
     */
    private static boolean backupUserFiles(Integer[] userIds, String filename)
    {
        // Writes the manifest, then for each id a folder named by its position (0, 1, …) holding
        // the user row, its run modes, their items and its known words as CSV. It then zips the
        // folder into filename and deletes the folder. The ids written in column 0 of the user and
        // mode files, and column 0 of the item file, are what importUserFiles uses to relink
        // modes. Any write failure returns false.
        int length = userIds.length;
        if (length < 1)
        {
            return false;
        }
        File zip = new File(filename);
        File parent = zip.getParentFile();
        
        File dir = null;
        try {
            dir = File.createTempFile("jbk", "", parent);
        } catch (IOException e1) {
            return false;
        }
        dir.delete();
        if (!dir.mkdir())
        {
            return false;
        }
        
        File manifest = new File(dir, "manifest.jmf");
        FileOutputStream fossmanifest = null;
        try {
            fossmanifest = new FileOutputStream(manifest);
        } catch (FileNotFoundException e) {
            return false;
        }
        // The manifest holds a version tag line and the user count line; the writers here use the
        // platform default charset.
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fossmanifest));
        try {
            bufferedWriter.write("[0.0.3.1]");
            bufferedWriter.newLine();
            bufferedWriter.write(String.valueOf(length));
            bufferedWriter.newLine();
            bufferedWriter.close();
        } catch (IOException e) {
            return false;
        }
        
        EntityManager entityManager = entityManagerFactory.createEntityManager();
        for (int i = 0; i < length; i++)
        {
            File userDir = new File(dir, Integer.toString(i));
            userDir.mkdir();
            
            File userFile = new File(userDir, "usertable.jtb");
            FileOutputStream fossuser = null;
            try {
                fossuser = new FileOutputStream(userFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fossuser));
            CSVWriter csvWriter = new CSVWriter(bufferedWriter);
            int userId = userIds[i];
            // If an id has no row, getSingleResult throws and the exception leaves this method.
            Query userQuery = entityManager.createNamedQuery("UserQuery").setParameter("id", userId);
            UserEntity user = (UserEntity) userQuery.getSingleResult();
            String index = String.valueOf(user.getId());
            String name = user.getUserName();
            String password = user.getPassword();
            String autologin = String.valueOf(user.getAutoLogin());
            String admin = String.valueOf(user.getAdmin());
            String word_cate_start = String.valueOf(user.getWordCateStart());
            String word_cate_top = String.valueOf(user.getWordCateTop());
            String mode_enable = String.valueOf(user.getModeEnable());
            String step_enable = String.valueOf(user.getStepEnable());
            String cur_mode_id = String.valueOf(user.getCurMode());
            String seg_enable = String.valueOf(user.getSegEnable());
            String sub_flag = String.valueOf(user.getSubFlag());
            String word_flag = String.valueOf(user.getWordFlag());
            String target_voice = user.getTargetVoice();
            String target_rate = String.valueOf(user.getTargetRate());
            String base_voice = user.getBaseVoice();
            String base_rate = String.valueOf(user.getBaseRate());
            String tts_volume = String.valueOf(user.getTtsVolume());
            String av_rate = String.valueOf(user.getAvRate());
            String volume = String.valueOf(user.getVolume());
            String mute = String.valueOf(user.getMute());
            String init_flag = String.valueOf(user.getIniFlag());
            // Column order must match the indices importUserFiles reads, 0 to 21.
            String[] nextLine = {index, name, password, autologin, admin, word_cate_start, word_cate_top, mode_enable, step_enable, cur_mode_id, seg_enable, sub_flag, word_flag, target_voice, target_rate, base_voice, base_rate, tts_volume, av_rate, volume, mute, init_flag};
            csvWriter.writeNext(nextLine);
            try {
                csvWriter.close();
            } catch (IOException e) {
                return false;
            }
            
            File modeFile = new File(userDir, "runmode.jtb");
            FileOutputStream fossmode = null;
            try {
                fossmode = new FileOutputStream(modeFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fossmode));
            csvWriter = new CSVWriter(bufferedWriter);
            // Clearing before the query makes it return rows as stored, not instances cached from
            // the previous user.
            entityManager.clear();
            Query userRunModesQuery = entityManager.createNamedQuery("UserRunModesQuery").setParameter("userId", userId);
            List runModes = userRunModesQuery.getResultList();
            // With no modes the file is still written, empty, so the import finds all four files.
            if (runModes.size() > 0) {
                for (Iterator iterator = runModes.iterator(); iterator.hasNext();) {
                    final RunModeEntity internalMode = (RunModeEntity) iterator.next();
                    index = String.valueOf(internalMode.getId());
                    String user_id = String.valueOf(internalMode.getUserId());
                    String flags = String.valueOf(internalMode.getFlags());
                    String sequence = String.valueOf(internalMode.getSequence());
                    String category = String.valueOf(internalMode.getCategory());
                    String kind = String.valueOf(internalMode.getKind());
                    String name1 = internalMode.getName();
                    
                    String[] nextLine1 = {index, user_id, flags, sequence, category, kind, name1};
                    csvWriter.writeNext(nextLine1);
                }
            }
            try {
                csvWriter.close();
            } catch (IOException e) {
                return false;
            }
            
            File modeItemFile = new File(userDir, "runmodeitem.jtb");
            FileOutputStream fossmodeitem = null;
            try {
                fossmodeitem = new FileOutputStream(modeItemFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fossmodeitem));
            csvWriter = new CSVWriter(bufferedWriter);
            String[] nextLine2 = null;
            entityManager.clear();
            // Items are fetched per mode by passing the mode entity, reusing the runModes list
            // read above.
            Query runModeItemsQuery = entityManager.createNamedQuery("RunModeItemsQuery");
            for (Iterator iterator = runModes.iterator(); iterator.hasNext();) {
                final RunModeEntity internalMode = (RunModeEntity) iterator.next();
                runModeItemsQuery.setParameter("mode", internalMode);
                List runModeItems = runModeItemsQuery.getResultList();
                for (Iterator iterator1 = runModeItems.iterator(); iterator1.hasNext();) {
                    final RunModeItemEntity internalItem = (RunModeItemEntity) iterator1.next();
                    // The stored mode id written here equals column 0 of runmode.jtb; the import
                    // uses it as the key into modeMap.
                    String model_id = String.valueOf(internalItem.getMode().getId());
                    String sequence = String.valueOf(internalItem.getSequence());
                    String group_type = internalItem.getGroupType();
                    String kind = internalItem.getKind();
                    String item_id = internalItem.getItemId();
                    String flags = String.valueOf(internalItem.getFlags());
                    String rate = String.valueOf(internalItem.getRate());
                    String count = String.valueOf(internalItem.getCount());
                    String silence = String.valueOf(internalItem.getSilence());
                    String num = String.valueOf(internalItem.getGroupNum());
                    String sub_group = String.valueOf(internalItem.getSubGroup());
                    String loop_group = String.valueOf(internalItem.getLoopGroup());
                    String frag_group = String.valueOf(internalItem.getFragGroup());
                    
                    nextLine2 = new String[] {model_id, sequence, group_type, kind, item_id, flags, rate, count, silence, num, sub_group, loop_group, frag_group};
                    csvWriter.writeNext(nextLine2);
                }
            }
            try {
                csvWriter.close();
            } catch (IOException e) {
                return false;
            }
            
            File knownWordFile = new File(userDir, "userknownword.jtb");
            FileOutputStream fosswordknown = null;
            try {
                fosswordknown = new FileOutputStream(knownWordFile);
            } catch (FileNotFoundException e) {
                return false;
            }
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(fosswordknown));
            csvWriter = new CSVWriter(bufferedWriter);
            entityManager.clear();
            // Known words are read in pages of 20,000 until a page comes back empty. For example,
            // 45,000 words are read at offsets 0, 20,000 and 40,000 (5,000 rows), and the read at
            // 60,000 is empty and ends the loop.
            int start = 0;
            int pageSize = 20000;
            // 分页读取用户知道词
            Query userAllKnownWordsQuery = entityManager.createNamedQuery("UserAllKnownWordsQuery").setParameter("userId", userId);
            userAllKnownWordsQuery.setMaxResults(pageSize);
            String userIdText = String.valueOf(userId);
            List result = userAllKnownWordsQuery.getResultList();
            while (result.size() > 0) {
                try {
                    for (Iterator iterator1 = result.iterator(); iterator1.hasNext();) {
                        final String word = (String) iterator1.next();
                        nextLine2 = new String[] {userIdText, word};
                        csvWriter.writeNext(nextLine2);
                    }
                    // Flushing after each page pushes the rows written so far to the file.
                    csvWriter.flush();
                } catch (IOException e) {
                    return false;
                }
                start += pageSize;
                userAllKnownWordsQuery.setFirstResult(start).setMaxResults(pageSize);
                result = userAllKnownWordsQuery.getResultList();
            }
            try {
                csvWriter.close();
            } catch (IOException e) {
                return false;
            }
        }
        try {
            // The folder is deleted only after a successful zip; an exception returns false.
            ZipUtils.zipDir(zip, dir);
            ResourceUtils.delDir(dir);
            return true;
        } catch (Exception ex) {
        }
        return false;
    }
    
    /**
     * Backup user.
     *
     * 用户备份。
     * 
     * @param userId the user id
     * @param filename the filename
     */
    public void backupUser(int userId, String filename)
    {
        // A one-element array gives an archive with a single folder "0", the layout restoreUser
        // reads. The boolean result is not passed on.
        Integer[] userIds = new Integer[]{Integer.valueOf(userId)};
        backupUserFiles(userIds, filename);
    }

    /**
     * Backup users.
     *
     * 多用备份。
     * 
     * @param filename the filename
     */
    public void backupUsers(String filename)
    {
        // Ids come from the cached userEntities, so they reflect the last load plus addUser and
        // deleteUser changes. With no users nothing is written.
        List ids = new ArrayList();
        for (Iterator iterator = userEntities.iterator(); iterator.hasNext();) 
        {
            UserEntity user = (UserEntity) iterator.next();
            ids.add(Integer.valueOf(user.getId()));
        }
        if (ids.size() > 0)
        {
            Integer[] userIds = (Integer[]) ids.toArray(new Integer[0]);
            backupUserFiles(userIds, filename);
        }
    }
    
    /**
     * Inits the user.
     *
     * @param user the user
     */
    public void initUserEntity(UserEntity user)
    {
        // Sets every field the import overwrites to a starting value, so a row whose import fails
        // still has them set. Admin is left alone, so callers choose it.
        user.setUserName("NewUser");
        user.setPassword("");
        user.setAutoLogin(Integer.valueOf(0));
        user.setWordCateStart(Integer.valueOf(-1));
        user.setWordCateTop(Integer.valueOf(-1));
        user.setModeEnable(Integer.valueOf(0));
        user.setStepEnable(Integer.valueOf(0));
        user.setCurMode(Integer.valueOf(-1));
        user.setSegEnable(Integer.valueOf(0));
        user.setSubFlag(Integer.valueOf(0));
        user.setWordFlag(Integer.valueOf(0));
        user.setTargetVoice("");
        user.setTargetRate(String.valueOf(4));
        user.setBaseVoice("");
        user.setBaseRate(String.valueOf(4));
        user.setTtsVolume(Integer.valueOf(100));
        user.setAvRate(String.valueOf(4));
        user.setVolume(Integer.valueOf(100));
        user.setMute(Integer.valueOf(0));
        user.setIniFlag(Integer.valueOf(0));
    }
}
