-- Stand-in for the college's PublicServices.asmx web service: its seed data (H2).
-- Dates are relative to the day the database is made, so "today" rows are always today.

INSERT INTO school_class (class_id, grade, division) VALUES
    (1, 'BCom', 'A'),
    (2, 'BSc Physics', 'A');

INSERT INTO subject (subject_id, name) VALUES
    (1, 'English'),
    (2, 'Accountancy'),
    (3, 'Physics');

-- student1 and staff2 have their birthday today.
INSERT INTO app_user (user_id, usertype, login, password, name, email, phone, address, image, dob, gender, bloodgroup,
                      qualification, age, father_name, mother_name, admission_no, class_id) VALUES
    (1, 'management', 'admin', 'admin123', 'Principal', 'principal@college.example', '9876500001',
     'College Campus, Main Road', 'Images/Profile/1.png', '12 Mar, 1970', 'Male', 'B+', 'PhD', '', '', '', '', NULL),
    (2, 'staff', 'staff1', 'staff123', 'Anna Joseph', 'anna@college.example', '9876500002',
     '12 Park Street', 'Images/Profile/2.png', '05 Jun, 1985', 'Female', 'O+', 'MCom', '', '', '', '', NULL),
    (3, 'staff', 'staff2', 'staff123', 'Tom Mathew', 'tom@college.example', '9876500003',
     '4 Lake View', 'Images/Profile/3.png', FORMATDATETIME(CURRENT_DATE, 'dd MMM', 'en') || ', 1982', 'Male', 'A+',
     'MSc Physics', '', '', '', '', NULL),
    (4, 'student', 'student1', 'student123', 'Rahul K', 'rahul@college.example', '9876500004',
     '22 Hill Road', 'Images/Profile/4.png', FORMATDATETIME(CURRENT_DATE, 'dd MMM', 'en') || ', 2005', 'Male', 'A+',
     '', '20', 'Kumar R', 'Lakshmi K', 'A1001', 1),
    (5, 'student', 'student2', 'student123', 'Meera S', 'meera@college.example', '9876500005',
     '7 River Lane', 'Images/Profile/5.png', '17 Aug, 2005', 'Female', 'B+', '', '20', 'Suresh N', 'Anita S', 'A1002', 1),
    (6, 'student', 'student3', 'student123', 'Arjun P', 'arjun@college.example', '9876500006',
     '9 Temple Road', 'Images/Profile/6.png', '02 Jan, 2004', 'Male', 'O-', '', '21', 'Prakash V', 'Divya P', 'A2001', 2);

-- AssignId: staff1 teaches English to both classes; staff2 Accountancy to class 1 and Physics to class 2.
INSERT INTO assignment (assign_id, staff_id, class_id, subject_id) VALUES
    (1, 2, 1, 1),
    (2, 2, 2, 1),
    (3, 3, 1, 2),
    (4, 3, 2, 3);

INSERT INTO news (news_id, description, image, created_at) VALUES
    (1, 'Annual Day celebrations will be held in the main auditorium.', 'Images/News/1.png', DATEADD(DAY, -2, LOCALTIMESTAMP(0))),
    (2, 'The library stays open till 8 pm during the exam weeks.', NULL, DATEADD(DAY, -1, LOCALTIMESTAMP(0)));

INSERT INTO exam_update (update_id, description, image, created_at) VALUES
    (1, 'The first semester exam results are published.', NULL, DATEADD(DAY, -5, LOCALTIMESTAMP(0)));

INSERT INTO campus_event (event_id, event_date, title, description, image) VALUES
    (1, CURRENT_DATE, 'Annual Day', 'Cultural programmes and prize distribution.', 'Images/Events/1.png'),
    (2, DATEADD(DAY, 7, CURRENT_DATE), 'Sports Meet', 'Track and field events on the college ground.', NULL),
    (3, CURRENT_DATE, 'Parents Meeting', 'Class teachers meet the parents in the seminar hall.', NULL);

INSERT INTO gallery (gallery_id, title, gallery_date, images) VALUES
    (1, 'Sports Day', DATEADD(DAY, -20, CURRENT_DATE), 'Images/Gallery/1.png,Images/Gallery/2.png,Images/Gallery/3.png');

INSERT INTO shared_file (file_id, file_name, file_name_ext, location, for_usertype, for_class_id, uploaded_at) VALUES
    (1, 'College Calendar', 'calendar.pdf', 'http://college.example/Files/calendar.pdf', 'all', NULL, DATEADD(DAY, -40, CURRENT_DATE)),
    (2, 'BCom Syllabus', 'syllabus.txt', 'http://college.example/Files/syllabus.txt', 'student', 1, DATEADD(DAY, -40, CURRENT_DATE));

INSERT INTO exam (exam_id, name, exam_date) VALUES
    (1, 'First Semester Exam', DATEADD(DAY, -30, CURRENT_DATE));

INSERT INTO exam_timetable (exam_id, class_id, subject_id, exam_date, exam_time) VALUES
    (1, 1, 1, DATEADD(DAY, -30, CURRENT_DATE), '10:00 AM'),
    (1, 1, 2, DATEADD(DAY, -29, CURRENT_DATE), '10:00 AM'),
    (1, 2, 1, DATEADD(DAY, -30, CURRENT_DATE), '02:00 PM'),
    (1, 2, 3, DATEADD(DAY, -29, CURRENT_DATE), '10:00 AM');

INSERT INTO exam_mark (exam_id, student_id, subject_id, score, staff_id) VALUES
    (1, 4, 1, 78, 2),
    (1, 4, 2, 85, 3),
    (1, 5, 1, 72, 2),
    (1, 6, 3, 69, 3);

INSERT INTO leave_request (leave_id, applicant_id, applicant_type, from_date, to_date, reason, applied_at, approved, reply) VALUES
    (1, 4, 'student', DATEADD(DAY, -10, CURRENT_DATE), DATEADD(DAY, -9, CURRENT_DATE), 'Fever',
     DATEADD(DAY, -11, LOCALTIMESTAMP(0)), 'true', 'Get well soon'),
    (2, 4, 'student', DATEADD(DAY, 3, CURRENT_DATE), DATEADD(DAY, 4, CURRENT_DATE), 'Family function',
     DATEADD(DAY, -1, LOCALTIMESTAMP(0)), 'false', ''),
    (3, 6, 'student', DATEADD(DAY, 2, CURRENT_DATE), DATEADD(DAY, 2, CURRENT_DATE), 'Medical appointment',
     DATEADD(DAY, -2, LOCALTIMESTAMP(0)), 'false', ''),
    (4, 2, 'staff', DATEADD(DAY, 5, CURRENT_DATE), DATEADD(DAY, 6, CURRENT_DATE), 'Conference',
     DATEADD(DAY, -3, LOCALTIMESTAMP(0)), 'true', 'Approved, please arrange a substitute'),
    (5, 2, 'staff', DATEADD(DAY, 20, CURRENT_DATE), DATEADD(DAY, 21, CURRENT_DATE), 'Personal work',
     DATEADD(DAY, -1, LOCALTIMESTAMP(0)), 'false', ''),
    (6, 3, 'staff', DATEADD(DAY, 8, CURRENT_DATE), DATEADD(DAY, 10, CURRENT_DATE), 'Wedding',
     DATEADD(DAY, -2, LOCALTIMESTAMP(0)), 'false', '');

INSERT INTO homework (homework_id, staff_id, assign_id, subject_name, homework_text, created_at) VALUES
    (1, 2, 1, 'English', 'Write an essay on your favourite book.', DATEADD(DAY, -1, LOCALTIMESTAMP(0))),
    (2, 3, 3, 'Accountancy', 'Prepare the trial balance of exercise 4.', DATEADD(DAY, -2, LOCALTIMESTAMP(0))),
    (3, 2, 2, 'English', 'Read chapter 3 of the prose text.', DATEADD(DAY, -1, LOCALTIMESTAMP(0)));

-- Class 1: yesterday hours 1, 2 and 5, the day before hours 1 and 6. student1 was absent in yesterday's 1st hour,
-- student2 in the 6th hour the day before.
INSERT INTO attendance_session (session_id, class_id, subject_id, att_date, hour_no) VALUES
    (1, 1, 1, DATEADD(DAY, -1, CURRENT_DATE), 1),
    (2, 1, 2, DATEADD(DAY, -1, CURRENT_DATE), 2),
    (3, 1, 1, DATEADD(DAY, -1, CURRENT_DATE), 5),
    (4, 1, 2, DATEADD(DAY, -2, CURRENT_DATE), 1),
    (5, 1, 1, DATEADD(DAY, -2, CURRENT_DATE), 6);

INSERT INTO attendance_absent (session_id, student_id) VALUES
    (1, 4),
    (5, 5);

INSERT INTO internal_mark (student_id, subject_id, internal_type, score, staff_id) VALUES
    (4, 1, 1, 18, 2),
    (4, 1, 2, 17, 2),
    (4, 1, 3, 9, 2),
    (4, 2, 1, 20, 3),
    (4, 2, 2, 15, 3);

INSERT INTO remark (remark_id, student_id, sender_id, sender_type, sender_name, sender_image, message, created_at) VALUES
    (1, 4, 2, 'staff', 'Anna Joseph', 'Images/Profile/2.png', 'Rahul did well in the English test.',
     DATEADD(DAY, -3, LOCALTIMESTAMP(0))),
    (2, 4, 1, 'management', 'Principal', 'Images/Profile/1.png', 'Please meet the class teacher on Friday.',
     DATEADD(DAY, -1, LOCALTIMESTAMP(0))),
    (3, 5, 2, 'staff', 'Anna Joseph', 'Images/Profile/2.png', 'Meera wrote the best essay of the class.',
     DATEADD(DAY, -3, LOCALTIMESTAMP(0))),
    (4, 5, 1, 'management', 'Principal', 'Images/Profile/1.png', 'Please bring your parents to the meeting.',
     DATEADD(DAY, -1, LOCALTIMESTAMP(0)));

INSERT INTO student_comment (comment_id, student_id, author_id, author_type, comment_text, created_at) VALUES
    (1, 4, 2, 'staff', 'Attentive in class and submits work on time.', DATEADD(DAY, -4, LOCALTIMESTAMP(0))),
    (2, 4, 1, 'management', 'Needs to keep up the attendance.', DATEADD(DAY, -2, LOCALTIMESTAMP(0)));
